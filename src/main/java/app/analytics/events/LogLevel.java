/*
 * Severity tags for AppLogger; writeLog prints the constant's name, such as WARNING.
 */
package app.analytics.events;

public enum LogLevel {

    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    UNCAUGHT
}
