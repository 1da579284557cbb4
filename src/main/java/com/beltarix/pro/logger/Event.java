/*
 * Enumerates the analytics events the app reports, each pairing an EventType with a subtype
 * string. Every constant builds its EventKey once, when the enum is initialised, and
 * Logger.writeEvent reports that key.
 */
package com.beltarix.pro.logger;

import static com.beltarix.pro.logger.EventType.*;

import app.analytics.events.EventKey;

public enum Event {

    /**
     * The subtype strings are what get reported, so renaming a constant keeps the event the same,
     * while editing a string changes it.
     */
    BIG_BUTTON_CLEAN(BIG_BUTTON, "clean"),
    BUG_BUTTON_BOOST(BIG_BUTTON, "boost"),
    BUG_BUTTON_COOL_DOWN(BIG_BUTTON, "cool_down"),
    BUG_BUTTON_SAVE_POWER(BIG_BUTTON, "save_power"),
    BUG_BUTTON_CLEAR_NOTIFICATIONS(BIG_BUTTON, "clear_notifications"),
    BUG_BUTTON_CLEAR_DUPLICATES(BIG_BUTTON, "duplicated_photos"),

    MAIN_BUTTON_CLEAN(MAIN_BUTTON, "clean"),
    MAIN_BUTTON_BOOST(MAIN_BUTTON, "boost"),
    MAIN_BUTTON_COOL_DOWN(MAIN_BUTTON, "cool_down"),
    MAIN_BUTTON_SAVE_POWER(MAIN_BUTTON, "save_power"),
    MAIN_BUTTON_CLEAR_NOTIFICATIONS(MAIN_BUTTON, "clear_notifications"),
    MAIN_BUTTON_CLEAR_DUPLICATES(MAIN_BUTTON, "duplicated_photos"),

    FAVOURITE_TOOLS_APP_MANAGER(FAVOURITE_TOOLS, "app_manager"),
    FAVOURITE_TOOLS_LARGE_FILES(FAVOURITE_TOOLS, "big_files"),
    FAVOURITE_TOOLS_WHATS_APP(FAVOURITE_TOOLS, "whatsapp"),
    FAVOURITE_TOOLS_TELEGRAM(FAVOURITE_TOOLS, "telegram"),

    NOTIFICATION_SHOWED(NOTIFICATION, "showed"),
    NOTIFICATION_TAPPED(NOTIFICATION, "tapped");

    private final EventKey event;

    /**
     * The key combines the type's string with the subtype, e.g. BIG_BUTTON and "clean" give a key
     * from "big_button" and "clean".
     */
    Event(EventType type, String subType) {
        event = new EventKey(type.get(), subType);
    }

    EventKey get() {
        return event;
    }
}
