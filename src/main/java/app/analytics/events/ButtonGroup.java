/*
 * Names the UI areas that events come from; each value is the prefix that EventKey puts before an
 * event name.
 */
package app.analytics.events;

public enum ButtonGroup {

    BIG_BUTTON("big_button"),
    MAIN_BUTTON("main_menu"),
    FAVOURITE_TOOLS("favourite_tools"),
    NOTIFICATION("notification");

    private final String value;

    ButtonGroup(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
