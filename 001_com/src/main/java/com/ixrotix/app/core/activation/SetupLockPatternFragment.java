/*
 * Runs the lock-pattern step of activation in two phases: the user draws a pattern that must reach
 * a minimum dot count, then redraws it to confirm. LockPatternCallback receives the pattern view's
 * events and drives the status text and next button, while the verifying flag selects what a click
 * on next does. The first click copies the drawn pattern into originalPattern and starts
 * confirmation. The second click saves the pattern, its hash and its length and quality settings,
 * and reports the step finished to ActivationActivity. initUI must run before any pattern event,
 * since it creates the views and state the callback uses.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.EtpLockPatternView;
import com.ixrotix.app.core.screenlock.PatternDisplayMode;
import com.ixrotix.app.core.screenlock.PatternListener;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.PasswordUtil;

import java.util.ArrayList;
import java.util.List;

public class SetupLockPatternFragment extends BaseActivationFragment implements View.OnClickListener {
	protected Activity activity;
	protected Button nextButton;
	protected TextView statusText;
	protected EtpLockPatternView patternView;
	/**
	 * Last pattern reported by the view's detected event; during confirmation it holds the second
	 * drawing, and it is what savePattern stores.
	 */
	protected List pattern;
	/**
	 * Copy of the first-phase pattern, filled when next is first pressed and compared by digest
	 * against the confirmation drawing.
	 */
	protected List originalPattern;
	/**
	 * False while the first pattern is drawn and true after startVerification; it selects both the
	 * callback's check and onClick's action.
	 */
	protected Boolean verifying;
	protected LockCredentialStore lockHelper;
	protected Runnable resetTask;
	protected int minDots;
	/**
	 * Dots in the drawing in progress, kept up to date by LockPatternCallback and checked against
	 * minDots.
	 */
	protected int dotCount;
	private final ActivationStep step = ActivationStep.STEP_ACTIVATION;
	private final ActivationProgress progress = ActivationProgress.PROGRESS_SET_LOCK_PATTERN;
	private PatternListener patternListener = new LockPatternCallback(this);

	public SetupLockPatternFragment() {
		// The same task instance is posted and removed, so removeCallbacks can cancel a pending
		// clear.
		resetTask = new PatternResetTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EtpLog.debug( "SetupLockPattern", "onCreateView");
		return inflater.inflate(LayoutIds.setup_lock_pattern, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		initUI(getView());
	}	
	
	protected void initUI(View view) {
		EtpLog.info( "SetupLockPattern", "initUI");

		lockHelper = new LockCredentialStore(activity);	
		
		patternView = (EtpLockPatternView) view.findViewById(ViewIds.lock_pattern);
		patternView.setTactileFeedbackEnabled(lockHelper.isTactileFeedbackEnabled());
		patternView.setOnPatternListener(patternListener);
		       
		// Set the title text.
		TextView textTitle = (TextView) view.findViewById(ViewIds.lock_pattern_title);
		textTitle.setText(getString(AppStrings.lock_pattern_title));
		
		statusText = (TextView) view.findViewById(ViewIds.lock_pattern_status);
		statusText.setText(AppStrings.lock_pattern_draw_hint);
		
		nextButton = (Button) view.findViewById(ViewIds.next_button);
		nextButton.setText(getString(AppStrings.button_continue));
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);
		
		verifying = false;
		dotCount = 0;
		originalPattern  = new ArrayList();
		
		// The password minimum-length policy doubles as the minimum number of dots.
		minDots = PasswordUtil.getPasswordMinimumLength(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
    @Override
    public void onStop() {
        super.onStop();
    	// Resets the requested orientation to unspecified when the fragment stops, leaving
    	// rotation to the system.
    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }	
    
    /**
     * Shows the pattern as wrong and clears it after a delay.
     */
    protected void showWrongPatternAndReset() {
		patternView.setDisplayMode(PatternDisplayMode.Wrong);

		// Removing first keeps only one clear pending, timed 2000 ms from the latest wrong
		// pattern.
		patternView.removeCallbacks(resetTask);
		patternView.postDelayed(resetTask, 2000);
    }	
	
    public void sendPolicyStatusOk() {
		Intent i = new Intent("com.ixrotix.policy.POLICY_STATUS_OK");
		activity.sendBroadcast(i);    	
    }
    
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == ViewIds.next_button) {
			if (!verifying) {
				// addAll copies the elements, so originalPattern keeps the first drawing even
				// after pattern is replaced by the next detection.
				addPatternDots(pattern);
				EtpLog.info( "SetupLockPattern", "Original Pattern: " + LockCredentialStore.patternDigest(originalPattern).toString());	
				startVerification();
			} else {
				// Next is only enabled in this phase after the callback found matching digests.
				savePattern();
				((ActivationActivity)activity).onStepFinish(step, progress, StepResult.STATUS_NEXT);				
			}
		}
	}

	@Override
	public ActivationStep getStep() {
		return step;
	}
	@Override
	public ActivationProgress getProgress() {
		return progress;
	}
	
	protected void savePattern() {
		// The credential is the pattern converted to bytes and written as comma-separated values;
		// the same string is hashed, put in the intent extra and saved as the screen lock
		// password.
		String credential = LockCredentialStore.bytesToCsv(LockCredentialStore.patternToBytes(pattern));
		EtpLog.info("ETPXXX", "Pattern - set the password strength as SOMETHING");
		// Quality is a fixed value here, unlike the PIN and password steps, which derive it from
		// the characters.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_quality", 1024);

		// Compute the hash
		String hashString = new LockCredentialStore(activity).hashPassword(credential);
		// The length is the number of dots in the confirmed pattern.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_length", pattern.size());
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_trivial", false);

		lockHelper.savePattern(pattern);
		lockHelper.setStoredCredentialState("pattern");

		sendPolicyStatusOk();
		// The history gets the hash tagged "pattern", not the raw credential.
		lockHelper.addToHistory("pattern", hashString);

		Intent i = new Intent();
		i.putExtra("password", credential);

		// The timestamp is stored as a string of epoch milliseconds.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_last_update_time", String.valueOf(System.currentTimeMillis()));

		EtpCoreUtil.saveScreenLockPassword(activity, credential, "");			
	}	
	
	protected void startVerification() {
		EtpLog.info( "SetupLockPattern", "Verification start");
		verifying = true;
		
		patternView.clearPattern();
		statusText.setText(AppStrings.lock_pattern_confirm_hint);
		nextButton.setText(AppStrings.button_confirm);
		nextButton.setEnabled(false);
		
		// Cleared so the confirmation drawing is counted from zero.
		dotCount = 0;		
	}
	
	/**
	 * Checks that the pattern has the minimum number of dots and shows a hint if not.
	 */
	protected Boolean checkMinimumDots() {
		Boolean ok = true;
		// Example: with minDots 4, a three-dot drawing sets the too-short hint and returns false,
		// so the callback shows the pattern as wrong and schedules a clear.
		if (dotCount < minDots) {
			statusText.setText(String.format(getString(AppStrings.lock_pattern_too_short, minDots)));
			ok = false;
		}
		return ok;
	}
	
	protected void addPatternDots(List addPattern) {
		originalPattern.addAll(addPattern);
	}
}
