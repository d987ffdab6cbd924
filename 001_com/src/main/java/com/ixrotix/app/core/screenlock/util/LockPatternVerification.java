package com.ixrotix.app.core.screenlock.util;

import android.os.Bundle;

import com.ixrotix.app.core.screenlock.LockPatternActivity;
import com.ixrotix.app.core.screenlock.PatternListener;

public class LockPatternVerification extends LockPatternActivity {
	private PatternListener patternCallback = new LockPatternVerificationCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		patternView.addPatternListener(patternCallback);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
