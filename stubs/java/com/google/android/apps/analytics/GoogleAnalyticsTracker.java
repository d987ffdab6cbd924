package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics (v1) tracker for Android, an outside service that can't be had
 * here: hits are queued while a session is open and logged on dispatch, nothing is sent.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private String accountId;
    private String referrer;
    private boolean debug;
    private final StringBuilder pending = new StringBuilder();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        startNewSession(accountId, -1, context);
    }

    public synchronized void stopSession() {
        accountId = null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public synchronized void trackPageView(String page) {
        if (accountId != null) pending.append(" page ").append(page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (accountId != null) pending.append(" event ").append(category).append('/').append(action)
                .append('/').append(label).append('/').append(value);
    }

    public synchronized boolean dispatch() {
        if (pending.length() == 0) return false;
        if (debug) Log.i("GoogleAnalyticsTracker", accountId + " (referrer " + referrer + "):" + pending);
        pending.setLength(0);
        return true;
    }
}
