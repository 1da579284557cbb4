/*
 * Severity levels for Logger.writeLog; ERROR and UNCAUGHT also go to Crashlytics.
 */
package com.beltarix.pro.logger;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    UNCAUGHT
}
