package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in: the Crittercism entry points under the short names that the app's callers use
 * (a = init / setUsername, b = logHandledException).
 */
public class a_2 extends Crittercism {

    public static void a(Context context, String appId, JSONObject options) {
        init(context, appId, options);
    }

    public static void a(String name) {
        setUsername(name);
    }

    public static void b(Throwable t) {
        logHandledException(t);
    }
}
