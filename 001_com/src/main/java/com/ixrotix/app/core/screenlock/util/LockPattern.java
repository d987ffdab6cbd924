/*
 * Activity for setting a new lock pattern. LockPatternCallback is registered as the pattern
 * listener and runs the enter-then-confirm flow using pendingPattern. While a lockout deadline is
 * active, a LockoutTimer counts down. onPause cancels the timer and onResume rebuilds it from the
 * stored deadline, so the countdown carries on across pauses.
 */
package com.ixrotix.app.core.screenlock.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.LockPatternActivity;
import com.ixrotix.app.core.screenlock.LockState;
import com.ixrotix.app.core.screenlock.PatternListener;

public class LockPattern extends LockPatternActivity {

	@Override
	protected void startLauncher() {
		super.startLauncher();
	}
	private PatternListener patternCallback = new LockPatternCallback(this);
	private CountDownTimer lockoutTimer;
	Context appContext;
	/**
	 * Empty means no first entry yet. Otherwise it holds the comma-separated cell string of the
	 * first entry, waiting for confirmation.
	 */
	String pendingPattern = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();

		header = getString(AppStrings.enterNewCredential);

		patternView.setOnPatternListener(patternCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here stops ticks from updating a paused screen. onResume starts a fresh timer
		// if the deadline is still ahead.
		if (lockoutTimer != null) {
			lockoutTimer.cancel();
			lockoutTimer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final long lockoutDeadline = patternUtils.getLockoutDeadline();
		if (lockoutDeadline != 0) {
			startLockout(lockoutDeadline);
		} else if (!patternView.isEnabled()) {
			// the lockout ran out while paused, with its timer cancelled
			updateStage(LockState.NeedToUnlock);
		}
	}

	public void broadcastPolicyOk() {
		sendBroadcast(new Intent("com.ixrotix.policy.POLICY_STATUS_OK"));
	}

	private void startLockout(long lockoutDeadline) {
		updateStage(LockState.LockedOut);

		final long elapsedRealtime = SystemClock.elapsedRealtime();
		// The duration is the deadline minus the current elapsed time, with one tick per 1000 ms.
		// For example, a deadline 25,000 ms ahead gives about 25 ticks.
		lockoutTimer = new LockoutTimer(this, lockoutDeadline - elapsedRealtime, 1000);
		lockoutTimer.start();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
