package com.ixrotix.app.core.screenlock.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.LockPinActivity;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.PasswordUtil;

public class LockPin extends LockPinActivity implements TextView.OnEditorActionListener {
	private String pendingPin = "";

	@Override
	protected void startLauncher() {
		super.startLauncher();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageText.setText(AppStrings.enterNewCredential);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch (actionId) {
		case EditorInfo.IME_NULL:
			submitPin();
			handled = true;
			break;
		}
		return handled;
	}

	private void submitPin() {
		final String pin = pinEntry.getText().toString();

		if (pin.equals("")) { // if the pin is empty, just quietly ignore it
			return;
		}

		if (pendingPin.equals("")) { // if this is the first time we're entering a new pin
			final boolean blockTrivialPassword = PolicyStore
					.getPolicyWithDefault(this, "com.ixrotix.app.launcher.policy.trivial_password", "true")
					.equals("true");
			final boolean containsTrivialPattern = (PasswordUtil.checkPatternFlags(this, pin) != 0);

			// reject trivial passwords when the policy asks for it
			if (blockTrivialPassword && containsTrivialPattern) {
				showMessage(getString(AppStrings.trivialPasswordNotAllowed));
				return;
			}

			// if the pin is shorter than the minimum length
			if (PasswordUtil.checkMinimumLength(this, pin) != 0) {
				showMessage(getString(AppStrings.passwordTooShort) + PasswordUtil.getPasswordMinimumLength(this) + "\n"
						+ getString(AppStrings.enterNewCredential));
				pendingPin = "";
				return;
			}
		}

		final String pinHash = lockUtils.hashPassword(pin);
		if (pendingPin.equals("")) { // if this is the first time we're entering this password
			if (lockUtils.isNotInHistory("pin", pinHash)) {
				pendingPin = new String(pin);
				showMessage(getString(AppStrings.confirmCredential));
			} else {
				showMessage(getString(AppStrings.credentialUsedBefore));
			}
		} else if (pendingPin.equals(pin)) { // else if we've already entered and confirm this password
			int pinQuality = 0;
			pinQuality = PasswordUtil.getCharacterClassFlags(pin);
			// set password quality with character class flag
			lockUtils.savePassword(pin);
			SettingsStore.put(this, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_quality",
					pinQuality);
			SettingsStore.put(this, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_length",
					pin.length());
			SettingsStore.put(this, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_trivial",
					(PasswordUtil.checkPatternFlags(this, pin) != 0));
			lockUtils.setStoredCredentialState("pin");
			broadcastPolicyOk();
			// After the password is confirmed, add it to the history
			lockUtils.addToHistory("pin", pinHash);
			final Intent intent = new Intent();
			intent.putExtra("password", pin);
			setResult(RESULT_OK, intent);
			finish();
		} else { // else we've entered and do not match the previous password, thus reset
					// everything
			showMessage(getString(AppStrings.credentialsDoNotMatch));
			pendingPin = "";
		}
	}

	private void broadcastPolicyOk() {
		sendBroadcast(new Intent("com.ixrotix.policy.POLICY_STATUS_OK"));
	}

	private void showMessage(String msg) {
		messageText.setText(msg);
		pinEntry.setText(null);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		String currentText = messageText.getText().toString();
		super.onConfigurationChanged(configuration);
		messageText.setText(currentText);
	}

}
