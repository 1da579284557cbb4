package app.home

/**
 * The tool or screen a start intent asks for: SplashScreen and ActivityMain map the notification,
 * widget, shortcut and push actions to one of these and hand it to a tab through [ActionHandler].
 */
enum class NotificationAction {
    OPEN_NOTIFICATION_CLEANER,
    OPEN_JUNK_CLEANER,
    OPEN_LARGE_FILES,
    OPEN_DUPLICATED_PHOTOS,
    OPEN_CPU_COOLER,
    OPEN_BATTERY_SAVER,
    OPEN_SPEED_BOOSTER,
    OPEN_APP_MANAGER,
    OPEN_SETTINGS,
    OPEN_CLIPBOARD_MANAGER,
    OPEN_THREATS_CHECK,
    OPEN_SUSPICIOUS_CHECK,
    OPEN_MIDDLE_SCREEN
}
