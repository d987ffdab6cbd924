/*
 * Listener for LockPatternVerification. Each completed pattern is passed to checkPattern. A match
 * resets the stored attempt count to 1 and finishes with -1, which is Activity.RESULT_OK. A miss
 * shows the attempt message in the wrong-entry stage and reruns startLauncher.
 */
package com.ixrotix.app.core.screenlock.util;

import com.ixrotix.app.core.screenlock.LockState;
import com.ixrotix.app.core.screenlock.PatternListener;

import java.util.List;

class LockPatternVerificationCallback implements PatternListener {
	
	final LockPatternVerification verification;
	
	LockPatternVerificationCallback(LockPatternVerification paramLockPatternVerification) {
      verification = paramLockPatternVerification;
  }

	@Override
	public void onPatternStart() {
		// Drops any pending clearPatternTask so it cannot clear the pattern being drawn.
		verification.patternView.removeCallbacks(verification.clearPatternTask);
	}

	@Override
	public void onPatternCleared() {
		verification.patternView.removeCallbacks( verification.clearPatternTask);
	}

	@Override
	public void onPatternCellAdded(List pattern) {
	}

	@Override
	public void onPatternDetected(List pattern) {
	    if (verification.patternUtils.checkPattern(pattern)) {
	    	verification.passwordAttempts = 1;
	        verification.saveWrongAttempts();
	        verification.setResult(-1);
	        verification.finish();
	      } else {
			verification.wrongHeader = verification.getAttemptMessage();

			verification.updateStage(LockState.NeedToUnlockWrong);
			verification.startLauncher();
	      }
	}
}
