package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (an outside service that can't be had here): sessions and
 * events are only logged, nothing is sent.
 */
public final class FlurryAgent {

    private static boolean reportLocation = true;

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session start (location " + reportLocation + ")");
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end");
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "event " + eventId + " " + parameters);
    }
}
