/*
 * Every method passes its arguments through tag and message, which split them into a log tag and a
 * space-joined text.
 */
package com.dorrarix.sdk.utils;

import android.util.Log;

/**
 * Logging with varargs: the first argument is the tag, the rest are joined into the message.
 */
public class Logger {

    private static final String TAG = "OTT-SDK";

    public static void debug(Object... args) {
        Log.d(tag(args), message(args));
    }

    public static void debugWithTag(String tag, Object... args) {
        // Starts at index 0, so all of args form the message.
        Log.d(tag, message(args, 0));
    }

    public static void info(Object... args) {
        Log.i(tag(args), message(args));
    }

    public static void error(Object... args) {
        Log.e(tag(args), message(args));
    }

    public static void log(Object... args) {
        Log.v(tag(args), message(args));
    }

    private static String tag(Object[] args) {
        // A String first argument is the tag only when more arguments follow. debug("Net", "up",
        // 3) logs "up 3" under "Net", while debug("hello") logs "hello" under TAG.
        return args.length > 1 && args[0] instanceof String ? (String) args[0] : TAG;
    }

    private static String message(Object[] args) {
        return message(args, args.length > 1 && args[0] instanceof String ? 1 : 0);
    }

    private static String message(Object[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            // Puts a space between parts. StringBuilder.append writes a null argument as "null".
            if (sb.length() > 0) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
