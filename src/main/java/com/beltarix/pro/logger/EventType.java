package com.beltarix.pro.logger;

/**
 * Each constant holds the type string that Event passes into EventKey.
 */
public enum EventType {

    BIG_BUTTON("big_button"),
    MAIN_BUTTON("main_menu"),
    FAVOURITE_TOOLS("favourite_tools"),

    NOTIFICATION("notification");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    String get() {
        return type;
    }
}
