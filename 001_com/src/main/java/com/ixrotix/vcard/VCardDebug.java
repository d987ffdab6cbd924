package com.ixrotix.vcard;

import android.util.Log;

/**
 * Whether the vCard code logs its timings: on when the log tag "VCard" is loggable at DEBUG.
 */
public final class VCardDebug {

    private VCardDebug() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable("VCard", Log.DEBUG);
    }
}
