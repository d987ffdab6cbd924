/*
 * Countdown used by LockPattern during a lockout. Each tick shows the too-many-attempts header and
 * the remaining seconds in the footer. When it finishes, the screen returns to the unlock stage.
 */
package com.ixrotix.app.core.screenlock.util;

import android.os.CountDownTimer;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.LockState;

class LockoutTimer extends CountDownTimer {
	final LockPattern lockPattern;

	LockoutTimer(LockPattern paramLockPattern, long paramLong1, long paramLong2) {
      super(paramLong1, paramLong2);
      lockPattern = paramLockPattern;
  }


	@Override
	public void onTick(long millisUntilFinished) {
	  lockPattern.headerText.setText(AppStrings.tooManyAttempts);
	  // Integer division truncates, so 24,600 ms remaining shows as 24 seconds.
	  int secondsRemaining = (int) (millisUntilFinished / 1000);
	  lockPattern.footerText.setText(lockPattern.getString(AppStrings.tryAgainInSeconds, new Object[] { Integer.valueOf(secondsRemaining) }));
	}

	@Override
	public void onFinish() {
	    lockPattern.updateStage(LockState.NeedToUnlock);
	  }
}
