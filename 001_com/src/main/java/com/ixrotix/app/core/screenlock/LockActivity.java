/*
 * Base activity for the lock screens. It counts failed unlock attempts and saves the count in
 * secure preferences. Once failures pass half the configured maximum it shows a dialog asking for
 * a typed confirmation, and once they exceed the maximum it wipes the device. Subclasses check the
 * credential, then call getAttemptMessage on each failure and releaseScreenlock on success. The
 * count survives restarts because each change is saved, and onCreate and onRestoreInstanceState
 * reload it. A static reference keeps one instance alive, and the optional "extraIntent" extra is
 * passed on to the launcher or login after unlocking.
 */
package com.ixrotix.app.core.screenlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixrotix.app.core.activation.ActivationActivity;
import com.ixrotix.app.core.AnimRes;
import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.providers.EtpKeyProvider;
import com.ixrotix.service.AppPreferences;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.LauncherIntents;
import ixrotix.util.EtpLog;

import java.util.List;

public class LockActivity extends Activity {
	//dialog that shows up to prompt the user to type in unlock
	Dialog unlockDialog;
	
	/**
	 * The current attempt number. It starts at 1, so 1 means no failures yet, and each failure
	 * adds one.
	 */
	public int passwordAttempts;
	private Context context;
	
	//Keep track to avoid creating it multiple times
	private static LockActivity currentInstance = null;
	
	/**
	 * Set to true only when the user types the confirmation word in the dialog (see
	 * UnlockClickListener). It stops the dialog from being shown again, is reset on release, and
	 * is kept in saved instance state.
	 */
	boolean unlockDialogShown = false;
	/**
	 * Taken from the "extraIntent" extra of the latest launching intent. It may be null, in which
	 * case the default launcher is started after unlock.
	 */
	private Intent extraIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		EtpLog.verbose("LockActivity", "onCreate");

		// Finishing an older instance keeps only one lock screen alive when a new one is created.
		if (currentInstance != null && currentInstance != this)
			currentInstance.finish();
		
		// Reloads the saved count before the dialog is built, so a recreated lock screen keeps
		// counting where it left off.
		loadWrongAttempts();

		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		unlockDialog = new Dialog(context);
		unlockDialog.setContentView(LayoutIds.unlockDialog);
		unlockDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		unlockDialog.setTitle(getString(AppStrings.unlockDialogTitle));
		// The dialog cannot be cancelled, so back or an outside touch cannot close it; only the
		// unlock button handler dismisses it.
		unlockDialog.setCancelable(false);
		
		((Button)unlockDialog.findViewById(ViewIds.unlockButton)).setOnClickListener(new UnlockClickListener(this));
		
		//Disable search button
		unlockDialog.setOnKeyListener(new BlockSearchKeyListener(this));
		
		readExtraIntent(getIntent());
		
		//Track most recently created instance
		currentInstance = this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		EtpLog.info("LockActivity", "onSaveInstanceState: mPasswordAttempts=" + passwordAttempts);
		super.onSaveInstanceState(outState);
		
		// Saves the count to preferences as well, so it outlives the process and not only the
		// bundle.
		saveWrongAttempts();
		outState.putBoolean("showUnlockDialog", unlockDialogShown);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loadWrongAttempts();
		EtpLog.info("LockActivity", "onRestoreInstanceState: mPasswordAttempts="
						+ passwordAttempts);
		unlockDialogShown = savedInstanceState.getBoolean("showUnlockDialog");
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readExtraIntent(intent);
	}
	
	public void readExtraIntent(Intent intent) {
		extraIntent = (Intent)intent.getParcelableExtra("extraIntent");
		
		if (extraIntent != null)
			EtpLog.info("LockActivity", "getParcelableExtra extraIntent not null");
		else
			EtpLog.info("LockActivity", "getParcelableExtra extraIntent is null");
	}
	
	/**
	 * Stores the count as a string under "wrong_attempt" in the "screen_lock_attempt" secure
	 * preferences; commit writes synchronously before returning.
	 */
	public void saveWrongAttempts() {
		String intentStr = String.valueOf(passwordAttempts);
	    SecureSharedPreferences pref = new SecureSharedPreferences(getApplicationContext(), "screen_lock_attempt", 0);
	    pref.edit().putString("wrong_attempt", intentStr).commit();
	}
	
	protected void loadWrongAttempts() {
	    SecureSharedPreferences pref  = new SecureSharedPreferences(getApplicationContext(), "screen_lock_attempt", 0);
	    // A missing value defaults to "1", the no-failure count; a stored value that is not an
	    // integer makes parseInt throw.
	    String intentStr = pref.getString("wrong_attempt", "1");
	    if (!intentStr.equals("1")) {
	    }
	    
		passwordAttempts = Integer.parseInt(intentStr);
	}
	
	/** Counts a failed attempt and returns the text message to display
	 * about the number of attempts made so far.
	 */
	public String getAttemptMessage() {
		return buildAttemptMessage(true);
	}
	
	/**
	 * When isPullWrongAttempts is true, records one more failure first. Returns an empty string
	 * while the count is 1. With a maximum of 10: a count of 5 gives the formatted count text, 10
	 * gives the last-attempt warning, and 11 shows a toast, wipes the device and finishes. Any
	 * count above 5 also shows the dialog unless it was already confirmed. A maximum of 0 or less
	 * means unlimited and gives only the label plus the count.
	 */
	protected String buildAttemptMessage(boolean isPullWrongAttempts) {
		String message = "";
		getString(AppStrings.defaultMaxFailAttempts);
		// The maximum is read from preferences as a string; a non-numeric value makes parseInt
		// throw.
		int maxFailAttempt = Integer.parseInt(new AppPreferences(this).getScreenlockMaxFail());
		
		if (isPullWrongAttempts) {
			passwordAttempts ++;
			saveWrongAttempts();
		}
		
		if (passwordAttempts > 1) {
			if (maxFailAttempt > 0)
			{
				message = String.format(getString(AppStrings.attemptCountFormat), passwordAttempts, maxFailAttempt);
				
				// Later checks overwrite the message, so above the maximum the too-many text
				// replaces the warning.
				if (passwordAttempts > maxFailAttempt - 1) {
					message = getString(AppStrings.lastAttemptWarning);
				}
				if (passwordAttempts > maxFailAttempt) {
					Toast.makeText(context, getString(AppStrings.tooManyAttempts), Toast.LENGTH_LONG).show();
					message = getString(AppStrings.tooManyAttempts);
					EtpCoreUtil.wipeDeviceWithReason(this, true, getString(AppStrings.wipeReason), 120);
					finish();
				}
				if (passwordAttempts > maxFailAttempt / 2 && !unlockDialogShown) {
					unlockDialog.show();
				}
			}
			else
			{
				//Unlimited attempt cases, remove the 'of XXX' text
				EtpLog.info("LockActivity", "Unlimited attempt, remove the 'of XXX' text");
				message = getString(AppStrings.attemptCountLabel) + " " + passwordAttempts;
			}
		}
		
		//Track screen key fail
		AnalyticsTracker.trackPageView(this, ScreenPaths.incorrectPasswordEntryPath);
		return message;
	}
	
	//Clear out attempts and leave the lock screen
	protected void releaseScreenlock(String re) {
		// Called with the entered credential after a successful check. It resets the count to 1
		// and clears the static instance, so onStop finishes this activity.
		EtpLog.info("LockActivity", "releaseScreenlock");
		passwordAttempts = 1;
		saveWrongAttempts();
		
		currentInstance = null;
		unlockDialogShown =  false;
		
		// Without a stored key, log in with the entered credential
		String currentKey = DefaultAppHelper.getStoredKey(this);
		if (currentKey.equals(""))
			EtpKeyProvider.login(this, re, true, extraIntent);
		else
		{
			// With a stored key, it switches into Etp mode and then decides whether to start the
			// launcher before finishing.
			EtpCoreUtil.setEtpMode(this, true);
			
			// Check which task is in front
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		    // Tasks come most recent first, so index 1 is the task just behind the front one.
		    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2);

		    boolean showEtpTask = true;
		    
		    //skip the launcher if one of our own activities is in front, unless it is the exiting activation screen
		    if(taskList.size() > 1){
		    	String packageName = taskList.get(1).topActivity.getPackageName();
		    	EtpLog.verbose("LockActivity", "top activity: " + taskList.get(1).topActivity.getClassName());
		    	if (taskList.get(1).topActivity.getClassName().equals(ActivationActivity.class.getCanonicalName()) && 
		    			ActivationActivity.exiting == true)
		    	{
		    		showEtpTask = true;
		    	}
		    	else if (packageName.contains("ixrotix"))
			    {                             
			        showEtpTask = false;     
			    }
			}
		    
		    // When only one task is returned, showEtpTask stays true and the launcher is started.
		    if (showEtpTask) {
		    	EtpLog.info("LockActivity", "Going to startEtpLauncherActivity");
		    	startLauncher();
		    }
			
			// finish runs whether or not the launcher was started.
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		//Go home on back pressed
		LauncherIntents.startDefaultLauncher(this);
	}
	
	@Override
	public void onPause() {
		EtpLog.verbose("LockActivity", "onPause");

		super.onPause();
	}
    
	@Override
	public void onStop() {
		// A released lock has cleared currentInstance and finishes when it leaves the screen; a
		// lock that is still active is not finished here.
		if (currentInstance == null)
			finish();
		
		EtpLog.verbose("LockActivity", "onStop");

		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		EtpLog.verbose("LockActivity", "onDestroy");
		// Dismissing a dialog that is still showing before destruction avoids leaking its window.
		if (unlockDialog != null && unlockDialog.isShowing())
			unlockDialog.dismiss();
		
		// Clears the static reference only if it still points at this instance, so a newer
		// instance keeps its entry.
		if (currentInstance == this)
			currentInstance = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		EtpLog.verbose("LockActivity", "onResume");
		super.onResume();

		// Shows the dialog again on return if failures still exceed half the maximum and the
		// dialog has not been confirmed.
		showUnlockDialogIfNeeded();
	}
	
	/**
	 * Starts the launcher with extraIntent if one was given, or else the default Etp launcher.
	 * overridePendingTransition then applies the animation setting to the start just made.
	 */
	protected void startLauncher() {
		if (extraIntent != null)
		{
			EtpLog.info("LockActivity", "extraIntent: " + extraIntent.toString());
			LauncherIntents.startLauncherWithIntent(this, extraIntent);
		}
		else
		{
			EtpLog.info("LockActivity", "no extraIntent");
			LauncherIntents.startEtpLauncher(this);
		}
		
		if ((new AppPreferences(this)).isAnimationEnabled()) {
			overridePendingTransition(AnimRes.enter, AnimRes.exit);
		} else {
			overridePendingTransition(0,0);
		}
	}
	
	/**
	 * The local unlockDialogShown shadows the field. This method only reports whether it showed
	 * the dialog now and does not set the field. Example: with a maximum of 10 and 6 attempts, it
	 * shows the dialog and returns true; with a maximum of 0 it never shows it.
	 */
	protected boolean showUnlockDialogIfNeeded() {
		int maxFailAttempt = Integer.parseInt(new AppPreferences(this).getScreenlockMaxFail());
		boolean unlockDialogShown = false;
		if (maxFailAttempt > 0 && passwordAttempts > maxFailAttempt / 2 && !this.unlockDialogShown) {
			unlockDialog.show();
			unlockDialogShown = true;
		}
		return unlockDialogShown;
	}
}
