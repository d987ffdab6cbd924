/*
 * Checks a typed password when the editor fires the Enter or done action. On a match it resets the
 * stored attempt count and finishes with RESULT_OK. On a miss it clears the field and shows the
 * attempt message. Back finishes with RESULT_CANCELED.
 */
package com.ixrotix.app.core.screenlock.util;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixrotix.app.core.screenlock.KeyboardLockActivity;

public class KeyboardLockVerification extends KeyboardLockActivity
        implements TextView.OnEditorActionListener {

	private final String activityTag = "ScreenLockActivity";

	@Override
	protected void startLauncher() {
		super.startLauncher();
		getIntent().getExtras();
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Key-up events are skipped, so one hardware Enter press submits once rather than on both
		// down and up.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return handled;
		}
		switch (actionId) {
		case EditorInfo.IME_NULL:
		case EditorInfo.IME_ACTION_DONE:
			submitEntry();
			handled = true;
			break;
		}
		return handled;
	}

	
	@Override
	public void afterTextChanged(Editable s) {
	}

	
	private synchronized void submitEntry() {
		final String entry = entryView.getText().toString();
		// Empty text and text equal to the previous submission are not rechecked, so repeating the
		// same entry changes nothing.
		if (!entry.equals("") && !entry.equals(lastEntry)) {
			lastEntry = entry;
			if (credentialStore.checkPassword(entry)) {
				// A correct entry resets the attempt counter to 1 and persists it before the
				// result is set.
				passwordAttempts = 1;
				saveWrongAttempts();
				setResult(RESULT_OK);
				finish();
			} else {
				entryView.setText("");
				messageView.setText(getAttemptMessage());
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
