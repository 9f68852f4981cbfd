package com.dorrarix.sdk.utils;

/**
 * Log lines meant for the log upload (CoreService sends logcat with the device report).
 */
public class CloudLogger {

    public static void log(String tag, String message, boolean upload) {
        if (upload) Logger.info(tag, message);
        else Logger.debug(tag, message);
    }

    public static void log(String tag, String message) {
        log(tag, message, false);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
    }
}
