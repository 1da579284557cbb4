/*
 * Enumerates commands sent to background services, each paired with a lowercase string held in
 * command; the screen receiver encodes a command as its constant name(), such as "PAUSE_RESUME",
 * not as that string.
 */
package app.screen.control;

public enum ServiceCommand {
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
    START_POWER_STATE("start_power_state_listener"),
    START_INSTALL_APP_STATE("start_install_app_state_listener"),
    STOP_INSTALL_APP_STATE("stop_install_app_state_listener"),

    START_UNINSTALL_APP_STATE("start_uninstall_app_state_listener"),
    STOP_UNINSTALL_APP_STATE("stop_uninstall_app_state_listener"),;


    /**
     * The lowercase form given in each constant's constructor call.
     */
    private final String command;

    ServiceCommand(String command) {
        this.command = command;
    }



}
