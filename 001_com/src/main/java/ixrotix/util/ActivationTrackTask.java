/*
 * Reports one activation step to Google Analytics on a background thread. It waits a second, then
 * opens a session under the activation tracking id and records a page view named from
 * AnalyticsTracker.screenNames at the flag's index, then dispatches and stops the session. It
 * repeats the cycle with a second page view and ends with another pause.
 */
package ixrotix.util;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class ActivationTrackTask  implements Runnable {
	/**
	 * Must be a valid index into AnalyticsTracker.screenNames, or run() throws
	 * ArrayIndexOutOfBoundsException when it builds the page path.
	 */
	final int activationFlag;
	final Context context;
	ActivationTrackTask(int activationFlag, Context context) {
		this.activationFlag = activationFlag;
		this.context = context;
	}
	@Override
	public void run() {
		try {
			// An interrupt is only printed and the task goes on, so the views are still sent.
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.i("ETP trackActivation start", activationFlag + "");

		GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		googleAnalyticsTracker.setDebug(true);
		
		googleAnalyticsTracker.startNewSession(AnalyticsTracker.trackingIdActivation, context);
		googleAnalyticsTracker.trackPageView("/" + AnalyticsTracker.screenNames[activationFlag]);
		Log.i("ETP trackActivation", AnalyticsTracker.trackingIdActivation);
		Log.i("ETP trackActivation", "/" + AnalyticsTracker.screenNames[activationFlag]);

		googleAnalyticsTracker.dispatch();
		googleAnalyticsTracker.stopSession();

		try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		googleAnalyticsTracker.startNewSession(AnalyticsTracker.trackingIdActivation, context);
		googleAnalyticsTracker.trackPageView("/useless");
		googleAnalyticsTracker.dispatch();
		googleAnalyticsTracker.stopSession();
		
		

		try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		Log.i("ETP trackActivation end", activationFlag + "");
	}
	
}
