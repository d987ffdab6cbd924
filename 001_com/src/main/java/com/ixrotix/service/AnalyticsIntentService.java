/*
 * Receives analytics requests as intents on the IntentService worker thread and sends one page
 * view, event or flush per intent to a single static GoogleAnalyticsTracker. The tracker is
 * created lazily, in onCreate or in ensureTracker, with a fresh session. A flush dispatches the
 * queued hits, stops the session and drops the tracker, so the next request starts a new one.
 */
package com.ixrotix.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ixrotix.util.AnalyticsTracker;

public class AnalyticsIntentService extends IntentService {

	/**
	 * These are the extra keys that callers put in the intent. The key that is present picks the
	 * request type, checked in the order page view, then event, then flush.
	 */
	public static String EXTRA_UA_ID = "UA_ID";
	public static String EXTRA_PAGE_VIEW = "PAGE_VIEW";
	public static String EXTRA_EVENT = "EVENT";
	public static String EXTRA_ACTION = "ACTION";
	public static String EXTRA_LABEL = "LABEL";
	public static String EXTRA_VALUE = "VALUE";
	public static String EXTRA_FLUSH = "FLUSH";
	
	private static GoogleAnalyticsTracker tracker;
	
	public AnalyticsIntentService() {
		super("AnalyticsIntentService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("AnalyticsIntentService", "onCreated");
		
		if (tracker == null) {
			Log.d("AnalyticsIntentService", "created new tacker");
			tracker = GoogleAnalyticsTracker.getInstance();
			// Any session the shared instance already holds is stopped first, so the new session
			// uses trackingIdTertiary with a 60*60 second dispatch interval.
			tracker.stopSession();
			tracker.setDebug(true);
			tracker.startNewSession(AnalyticsTracker.trackingIdTertiary, 60 * 60, this);
		}
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// PAGE_VIEW
		if (b.containsKey(EXTRA_PAGE_VIEW)) {
			String page = b.getString(EXTRA_PAGE_VIEW);
			Log.d("AnalyticsIntentService", "PAGE_VIEW " + page);
			ensureTracker();
			tracker.trackPageView(page);
		// EVENT
		} else if (b.containsKey(EXTRA_EVENT)) {
			String category = b.getString(EXTRA_EVENT);
			String action = b.getString(AnalyticsIntentService.EXTRA_ACTION);
			Log.d("AnalyticsIntentService", "Event " + category + " " + action);
			String label = b.getString(EXTRA_LABEL);
			// A null label is sent as an empty string, and a missing value as 0.
			if (label == null) label = "";
			int value = b.getInt(EXTRA_VALUE, 0);
			ensureTracker();
			tracker.trackEvent(category, action, label, value);
		// SESSION
		} else if (b.containsKey(EXTRA_FLUSH)) {
			// FLUSH
			if (tracker != null) {
				tracker.dispatch();
				tracker.stopSession();
				tracker = null;
			}
		}

	}

	private void ensureTracker() {
		if (tracker == null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.stopSession();
			tracker.setDebug(true);
			tracker.startNewSession(AnalyticsTracker.trackingIdTertiary, 60 * 60, this);
		}
	}
}
