/*
 * Sends analytics through three routes. The first sends activation steps and referrals straight to
 * Google Analytics. The second sends page views, events and a flush flag as intents to
 * AnalyticsIntentService. The third, per instance, runs Flurry sessions and events named after a
 * given class. The static paths are off when ServiceSettings.sandboxEnabled is set, and sendPath
 * and sendEvent also drop data until EtpCoreUtil.isActivated is true. The Flurry paths also need
 * verboseLogging to be off.
 */
package ixrotix.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ixrotix.service.AnalyticsIntentService;
import com.ixrotix.service.config.ServiceSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ixrotix.app.SecureSharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsTracker{

	static String logTag = "EtpAnalytics";


	public static String trackingIdActivation    = "UA-00000000-1";
	public static String trackingIdSecondary    = "UA-00000000-2";
	public static String trackingIdTertiary = "UA-00000000-3"; 
	
	// Flurry API keys
	public static String flurryKeyPrimary = "FLURRY_API_KEY_1";
	public static String flurryKeySecondary = "FLURRY_API_KEY_2";
	private String sessionTag = null;

	/**
	 * Its class name becomes the Flurry event name in logViewEvent and logEvent.
	 */
	private Class eventClass; 

	private Context context;
	
	// used for tracking activation
	private static String activationPrefsName = "activation_track";
	
	/**
	 * Indexed by activationFlag, and each name is both the preference key that marks the step as
	 * reported and the page path that is sent, so flag 2 gives key "START_ACTIVATION" and path
	 * "/START_ACTIVATION". Reordering the array changes what flags already stored on a device
	 * mean.
	 */
	static String[] screenNames = {
		"WELCOME_SCREEN",
		"SUCCESS_INSTALL_SCREEN",
		"START_ACTIVATION",
		"SUCCESS_VERIFY_EMAIL",
		"SUCCESS_VERIFY_PHONE",
		"SUCCESS_GET_POLICY",
		"SUCCESS_SET_DEFAULT",
		"ACTIVATING_SCREEN",
		"FINISH_ACTIVATION_SCREEN",
		"FAIL_FIND_DOMAIN",
		"FAIL_VERIFY_ACCOUNT"
	};
	
	/**
	 * A single worker thread, so queued activation reports run one at a time, in the order
	 * submitted, each taking about three seconds of sleeps.
	 */
	final static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	
	/**
	 * Synchronized on the class, so two calls for the same flag cannot both read false and both
	 * report. The flag is saved before the task is queued, so a report that later fails is not
	 * retried. The application context is the one handed to the task.
	 */
	public static synchronized void trackActivation(Context context,
			Class caller, int activationFlag) {
		Context applicationContext = context.getApplicationContext();
		if (!ServiceSettings.sandboxEnabled) {
			SharedPreferences settings = new SecureSharedPreferences(applicationContext,activationPrefsName, Context.MODE_PRIVATE);
			// A missing key reads as false, so the first call for each screen index reports it and
			// later calls do nothing.
			boolean track = settings.getBoolean(screenNames[activationFlag], false);
			if (!track) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(screenNames[activationFlag], true).commit();
				Log.i("ETP trackActivation ready", activationFlag + "");
				trackActivationScreen(applicationContext, activationFlag);
			}
		}
	}
	
	/**
     * Sends page view.
     * @param pagePath Path (page/screen name)
     */
    private static void sendPath(Context context,String pagePath){
    	boolean isActivated = EtpCoreUtil.isActivated(context);
    	Log.d(logTag,"isActivated" + isActivated );
    	// When the device is not yet activated the page view is dropped, not queued.
    	if(isActivated == true){
	        Intent intent = new Intent();
	        Bundle extras = new Bundle();
	        extras.putString(AnalyticsIntentService.EXTRA_PAGE_VIEW, pagePath);
	        intent.putExtras(extras);
	        // The service is addressed by class name within this app's package and started with
	        // the extras bundle.
	        intent.setComponent(new ComponentName(context, "com.ixrotix.service.AnalyticsIntentService"));
	        context.startService(intent);
    	}

    }
    
    // send new event
    private static void sendEvent(Context context,String event, String action, String label, Integer value){
        boolean isActivated = EtpCoreUtil.isActivated(context);
    	Log.d(logTag,"isActivated" + isActivated );
    	if(isActivated == true){
	        Intent intent = new Intent();
	        Bundle extras = new Bundle();
	        extras.putString(AnalyticsIntentService.EXTRA_EVENT, event);
	        extras.putString(AnalyticsIntentService.EXTRA_ACTION,action);
	        // Label and value are optional, and a null one is left out of the bundle, not stored
	        // as null.
	        if (label != null)
	        	extras.putString(AnalyticsIntentService.EXTRA_LABEL,label);
	        if (value != null)
	        	extras.putInt(AnalyticsIntentService.EXTRA_VALUE,value);
	        intent.putExtras(extras);
	        intent.setComponent(new ComponentName(context, "com.ixrotix.service.AnalyticsIntentService"));
	        context.startService(intent);
        }
    }

    /**
     * Starts the analytics service with the flush flag set.
     */
    public static void sendSessionFlag(Context context){

        // Unlike sendPath and sendEvent, this checks neither sandbox mode nor activation.
        Intent intent = new Intent();
        intent.putExtra(AnalyticsIntentService.EXTRA_FLUSH,true);
        intent.setComponent(new ComponentName(context, "com.ixrotix.service.AnalyticsIntentService"));
        context.startService(intent);

    }
    
    private static void trackActivationScreen(Context context, int activationFlag) {
    	executor.submit(new ActivationTrackTask(activationFlag, context));
    }
    
	/**
	 * Runs on the caller's thread. Sandbox or verbose logging picks the second id, and the session
	 * is left open after dispatch.
	 */
	public static synchronized void trackReferral(Context context, String referer, String pagePath) {
		GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		if(ServiceSettings.sandboxEnabled || ServiceSettings.verboseLogging ) {
			googleAnalyticsTracker.startNewSession("UA-00000000-5", context);	
		} else {
			googleAnalyticsTracker.startNewSession("UA-00000000-4", context);
		}
		googleAnalyticsTracker.setReferrer(referer);
		googleAnalyticsTracker.trackPageView(pagePath);
		googleAnalyticsTracker.dispatch();	
	}
	
	// tracking adding or deleting shortcut action
	public static synchronized void trackShortcut(Context context, String caller, String label_pos, int add_del) {
		if (!ServiceSettings.sandboxEnabled) {
			String action = "";
			// If add_del matches neither constant, the action stays "" and an event with that
			// empty name is still sent. For example, add_del 1 gives "del_shourtcut".
			if (add_del ==  ShortcutActions.addAction)
				action = "add_shortcut";
			else if (add_del ==  ShortcutActions.deleteAction)
				action = "del_shourtcut";
			// The argument order moves the values: the action string becomes the event, caller
			// becomes the action and label_pos becomes the label.
			sendEvent(context,action, caller, label_pos, null);
		}
	}
	
	public static synchronized void trackFileOpen(Context context, String caller) {
		Log.d(logTag, "trackFilesType :" + caller);
		if(!ServiceSettings.sandboxEnabled )
			sendEvent(context,"open_file", "divide_files", caller, null);
	}
	
	
	public static synchronized void trackPageView(Context context, String path){

		Log.d(logTag, "trackPageView :" + path);
		if(!ServiceSettings.sandboxEnabled ) {
	        sendPath(context,path);
		}
    }
	
	/**
	 * Starts the Flurry session and logs a view event at once. The same context is kept for
	 * endFlurrySession to pass to onEndSession.
	 */
	public AnalyticsTracker(Context context, Class eventConstructor, String flurryKey){
		startFlurrySession(context, flurryKey);
		this.eventClass = eventConstructor;
		this.context = context;
        logViewEvent();
	}

	private void startFlurrySession(Context context, String flurryKey){
		if (!ServiceSettings.sandboxEnabled && !ServiceSettings.verboseLogging){
			FlurryAgent.onStartSession(context,flurryKey);
		}
	}

	public void endFlurrySession(){
		if (!ServiceSettings.sandboxEnabled && !ServiceSettings.verboseLogging){
			FlurryAgent.onEndSession(this.context);
		}
	}

	public void logViewEvent(){
		if (!ServiceSettings.sandboxEnabled && !ServiceSettings.verboseLogging){
			Map<String,String> parameters = new HashMap<String,String>();
			// Every view event carries the same fixed "View" to "View" parameter.
			parameters.put(new String("View"), new String("View"));
			FlurryAgent.onEvent(this.eventClass.getName(),parameters);
		}
	}

	public void logEvent(String eventKey,String eventValue){
		if (!ServiceSettings.sandboxEnabled && !ServiceSettings.verboseLogging){
			Map<String,String> parameters = new HashMap<String,String>();
			// Each call sends one key and value pair under the class-named event.
			parameters.put(eventKey, eventValue);
			FlurryAgent.onEvent(this.eventClass.getName(),parameters);
		}
	}
}
