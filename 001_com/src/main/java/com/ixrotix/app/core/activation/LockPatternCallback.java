/*
 * Handles events from the lock pattern view for SetupLockPatternFragment, writing directly into
 * that fragment's fields and views. It tracks the dot count while drawing. When a pattern
 * completes, it applies the minimum-dot check in the first phase or compares digests with the
 * first pattern in the confirmation phase, and it enables next only when that check passes.
 */
package com.ixrotix.app.core.activation;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.PatternListener;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

import ixrotix.util.EtpLog;

import java.util.Arrays;
import java.util.List;

class LockPatternCallback implements PatternListener {
    final SetupLockPatternFragment fragment;

	
    LockPatternCallback( SetupLockPatternFragment fragment1) {
        super();
        fragment = fragment1;
    }

	@Override
	public void onPatternStart() {
		// Cancels any delayed clear left from a wrong pattern so it cannot wipe the new drawing.
		fragment.patternView.removeCallbacks(fragment.resetTask);
		fragment.statusText.setText(AppStrings.lock_pattern_release_hint);
		fragment.nextButton.setEnabled(false);
		fragment.dotCount = 1;
	}
	
	@Override
	public void onPatternCleared() {
		fragment.patternView.removeCallbacks(fragment.resetTask);
		fragment.nextButton.setEnabled(false);
		fragment.dotCount = 0;
	}

	@Override
	public void onPatternCellAdded(List pattern) {
		fragment.dotCount += 1;
	}

	@Override
	public void onPatternDetected(List pattern) {
		fragment.pattern = pattern;
		EtpLog.info( "SetupLockPattern", "Pattern Dots: " + String.valueOf(fragment.dotCount));	
		if (!fragment.verifying) {
			if (fragment.checkMinimumDots()) {
				fragment.statusText.setText(AppStrings.lock_pattern_recorded);
				fragment.nextButton.setEnabled(true);
			} else {
				fragment.showWrongPatternAndReset();
			}
		} else {
			fragment.statusText.setText(AppStrings.lock_pattern_confirmed);
			
			EtpLog.info( "SetupLockPattern", "New Pattern: " + LockCredentialStore.patternDigest(fragment.pattern).toString());
			EtpLog.info( "SetupLockPattern", "Old Pattern: " + LockCredentialStore.patternDigest(fragment.originalPattern).toString());
			
			// Digests are compared byte for byte with Arrays.equals; any difference marks the
			// pattern wrong and schedules a clear.
			if (Arrays.equals( LockCredentialStore.patternDigest(fragment.pattern), LockCredentialStore.patternDigest(fragment.originalPattern))) {
				EtpLog.info( "SetupLockPattern", "Pattern Verification Succeed.");
				fragment.nextButton.setEnabled(true);
			} else {
				fragment.statusText.setText(AppStrings.lock_pattern_mismatch);
				fragment.showWrongPatternAndReset();
			}
		}
	}

    

  }
