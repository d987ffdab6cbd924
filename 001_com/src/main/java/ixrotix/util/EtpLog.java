package ixrotix.util;

import android.util.Log;

/**
 * The app's log: every part writes through here, under a tag of its own. infoIfEnabled carries
 * details that are only written while the tag is loggable at DEBUG.
 */
public final class EtpLog {
    private EtpLog() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void infoIfEnabled(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) info(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debugWithThrowable(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void warnWithThrowable(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

}
