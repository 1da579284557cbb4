/*
 * Lists the UI events that can be tracked, and builds each one's fixed EventKey from a ButtonGroup
 * and an action name when the enum is created. AppLogger.logEvent reads that key and reports its
 * text. The same action name can appear in more than one group, such as "clean" under big_button
 * and main_menu, so only the group prefix tells those events apart.
 */
package app.analytics.events;

public enum ButtonEvent {

    // define buttons' ids
    BIG_BUTTON_CLEAN(ButtonGroup.BIG_BUTTON, "clean"),
    BUG_BUTTON_BOOST(ButtonGroup.BIG_BUTTON, "boost"),
    BUG_BUTTON_COOL_DOWN(ButtonGroup.BIG_BUTTON, "cool_down"),
    BUG_BUTTON_SAVE_POWER(ButtonGroup.BIG_BUTTON, "save_power"),
    BUG_BUTTON_CLEAR_NOTIFICATIONS(ButtonGroup.BIG_BUTTON, "clear_notifications"),
    BUG_BUTTON_CLEAR_DUPLICATES(ButtonGroup.BIG_BUTTON, "duplicated_photos"),

    MAIN_BUTTON_CLEAN(ButtonGroup.MAIN_BUTTON, "clean"),
    MAIN_BUTTON_BOOST(ButtonGroup.MAIN_BUTTON, "boost"),
    MAIN_BUTTON_COOL_DOWN(ButtonGroup.MAIN_BUTTON, "cool_down"),
    MAIN_BUTTON_SAVE_POWER(ButtonGroup.MAIN_BUTTON, "save_power"),
    MAIN_BUTTON_THREATS_CHECK(ButtonGroup.MAIN_BUTTON, "threats_check"),
    MAIN_BUTTON_CLEAR_NOTIFICATIONS(ButtonGroup.MAIN_BUTTON, "clear_notifications"),
    MAIN_BUTTON_CLEAR_DUPLICATES(ButtonGroup.MAIN_BUTTON, "duplicated_photos"),
    MAIN_BUTTON_CLEAR_LARGE_FILES(ButtonGroup.MAIN_BUTTON, "large_files"),

    FAVOURITE_TOOLS_APP_MANAGER(ButtonGroup.FAVOURITE_TOOLS, "app_manager"),
    FAVOURITE_TOOLS_LARGE_FILES(ButtonGroup.FAVOURITE_TOOLS, "big_files"),
    FAVOURITE_TOOLS_WHATS_APP(ButtonGroup.FAVOURITE_TOOLS, "whatsapp"),
    FAVOURITE_TOOLS_TELEGRAM(ButtonGroup.FAVOURITE_TOOLS, "telegram"),

    NOTIFICATION_SHOWED(ButtonGroup.NOTIFICATION, "showed"),
    NOTIFICATION_TAPPED(ButtonGroup.NOTIFICATION, "tapped");

    private final EventKey key;

    ButtonEvent(ButtonGroup buttonGroup, String name) {
        // The key takes the group's string value, so MAIN_BUTTON_BOOST prints as "main_menu:
        // boost".
        this.key = new EventKey(buttonGroup.getValue(), name);
    }

    /**
     * This is package-private, so only classes in this package, such as AppLogger, can read the
     * key.
     */
    EventKey getKey() {
        return this.key;
    }
}
