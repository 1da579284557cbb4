/*
 * Lists the commands InfoNotificationService can be started with. Each constant carries a
 * lowercase string, but the callers shown here send name(), such as "PAUSE_RESUME", as the intent
 * action.
 */
package com.beltarix.pro.infoNotification;

public enum ServiceAction {

    START("start"),
    STOP("stop"),
     REFRESH("refresh"),
    CAN_LISTEN_CLIPBOARD("can_listen"),
    PAUSE_RESUME("pause_resume"),
    UPDATE_LOCKED_APP_LIST("update_locked_app_list"),
    STOP_APP_LOCKER("stop_app_locker"),
    START_APP_LOCKER("start_app_locker"),
    UNBLOCK_CLEAN("unblock_clean"),
    STOP_POWER_STATE("stop_power_state_listener"),
    START_POWER_STATE("start_power_state_listener");

    private final String type;

    ServiceAction(String type) {
        this.type = type;
    }

    /**
     * Package-private, so only code in this package can read the lowercase string.
     */
    String get() {
        return type;
    }
}
