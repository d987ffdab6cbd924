package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Crittercism crash-report SDK, an outside service that can't be had here:
 * handled exceptions and the user name are only logged.
 */
public class Crittercism {

    static String username;

    public static void init(Context context, String appId, JSONObject options) {
        Log.i("Crittercism", "init " + options);
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static void logHandledException(Throwable t) {
        Log.w("Crittercism", "handled exception (user " + username + ")", t);
    }
}
