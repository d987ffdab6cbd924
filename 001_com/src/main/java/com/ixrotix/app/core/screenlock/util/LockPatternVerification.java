/*
 * Activity that verifies an entered pattern. LockPatternVerificationCallback performs the check
 * and sets the result. Back finishes with RESULT_CANCELED.
 */
package com.ixrotix.app.core.screenlock.util;

import android.os.Bundle;

import com.ixrotix.app.core.screenlock.LockPatternActivity;
import com.ixrotix.app.core.screenlock.PatternListener;

public class LockPatternVerification extends LockPatternActivity {

	@Override
	protected void startLauncher() {
		super.startLauncher();
	}
	private PatternListener patternCallback = new LockPatternVerificationCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		patternView.setOnPatternListener(patternCallback);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
