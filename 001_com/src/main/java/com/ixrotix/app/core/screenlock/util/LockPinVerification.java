/*
 * Verifies an entered PIN when the editor sends IME_NULL on key-down. A match resets the stored
 * attempt count to 1 and finishes with RESULT_OK. A miss clears the field and shows the attempt
 * message. startLauncher shows the enter-PIN prompt after the base setup. Back cancels.
 */
package com.ixrotix.app.core.screenlock.util;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.LockPinActivity;

public class LockPinVerification extends LockPinActivity implements TextView.OnEditorActionListener {

	@Override
	protected void startLauncher() {
		super.startLauncher();
		messageText.setText(AppStrings.enterPin);

	}

	private void submitPin() {

		final String pin = pinEntry.getText().toString();

		if (lockUtils.checkPassword(pin)) {
			passwordAttempts = 1;
			saveWrongAttempts();
			setResult(RESULT_OK);
			finish();
		} else {
			pinEntry.setText("");
			messageText.setText(getAttemptMessage());
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Key-up events are ignored, so one Enter press submits once.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return handled;
		}
		switch (actionId) {
		// Only IME_NULL submits. Any other action returns false, leaving it to default handling.
		case EditorInfo.IME_NULL:
			submitPin();
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
