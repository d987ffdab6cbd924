/*
 * Runs the keyboard-password step of activation. Each edit revalidates the text through
 * PasswordUtil, and the next button is enabled only while the validator reports no problem.
 * Invalid input leaves the validator's reason in the status text, and valid input clears it.
 * Pressing next stores the quality, length and trivial-pattern settings, caches and saves the
 * password, records its hash in the history, broadcasts a policy-ok intent and reports the step
 * finished to ActivationActivity. initUI runs from onActivityCreated and looks up the status text
 * and button before it attaches the text watcher that uses them.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.PasswordUtil;
import ixrotix.util.Utils;

public class SetupPasswordFragment extends BaseActivationFragment implements View.OnClickListener {

	protected TextView statusText;
	protected EditText passwordField;
	protected Button nextButton;
	protected Activity activity;
	protected LockCredentialStore lockHelper;
	protected CheckBox showCheckBox;
	protected int minLength;
	protected int maxLength;
	protected boolean trivialAllowed;
	private final ActivationStep step = ActivationStep.STEP_ACTIVATION;
	private final ActivationProgress progress = ActivationProgress.PROGRESS_SET_PASSWORD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EtpLog.debug( "SetupPassword", "onCreateView");
		return inflater.inflate(LayoutIds.setup_password, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		lockHelper = new LockCredentialStore(activity);	
		initUI(getView());
	}

	protected void initUI(View view) {
		activity.setTitle(getString(AppStrings.setup_password_title));
		View bkg = view.findViewById(ViewIds.background);
		Utils.setTiledBackground(activity, bkg, Drawables.activation_background);		
		minLength = PasswordUtil.getPasswordMinimumLength(activity);
		maxLength = PasswordUtil.getPasswordMinimumQuality(activity);
		// True when the policy value, or its "true" default, equals "true"; any other string gives
		// false.
		trivialAllowed = PolicyStore.getPolicyWithDefault(activity, "com.ixrotix.app.launcher.policy.trivial_password", "true").equals("true");

		// Setup the description
		TextView desc = (TextView) view.findViewById(ViewIds.description);
		desc.setText(getString(AppStrings.setup_password_description));

		// Setup the status text
		statusText = (TextView) view.findViewById(ViewIds.status_text);
		// Validating the empty string produces the opening status message, so the user sees a
		// requirement before typing.
		setStatusText(PasswordUtil.getInvalidReasonMessage(activity, PasswordUtil.validatePassword(activity, "", true)));

		// Set up the next button.
		nextButton = (Button) view.findViewById(ViewIds.next_button);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);

		// Setup the password field
		passwordField = (EditText) view.findViewById(ViewIds.password_field);
		passwordField.setTypeface(Typeface.DEFAULT);
		// Attached only after statusText and nextButton are assigned, because the watcher's
		// callback uses both.
		passwordField.addTextChangedListener(textWatcher);
		passwordField.requestFocus();
		// Starts with visible-password input; PasswordVisibilityListener switches between this and
		// masked input.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it appears with the focused field; if it is already shown,
		// toggling hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);		

		// Setup the show password field
		showCheckBox = (CheckBox) view.findViewById(ViewIds.show_password);
		showCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * Only afterTextChanged does work, so validation runs once per completed edit.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(final Editable s) {
			updateNextButton();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}
	};

	private void updateNextButton() {
		boolean valid = isPasswordValid();

		nextButton.setEnabled(valid);

		// The status is cleared only on success; on failure isPasswordValid has already written
		// the reason.
		if (valid) {
			setStatusText("");
		}
	}	
	
	protected boolean isPasswordValid() {
		boolean valid = false;
		String password = getPasswordText();
		// An empty password still goes through the validator, so the status shows the same reason
		// as when the screen opened.
		if (TextUtils.isEmpty(password)) {
			setStatusText(PasswordUtil.getInvalidReasonMessage(activity, PasswordUtil.validatePassword(activity, password, true)));
		} else {
			int messageId = PasswordUtil.validatePassword(activity, password, true);
			// A nonzero result is a message id describing the failure; zero means the password
			// passed.
			if (messageId != 0) {
				setStatusText(PasswordUtil.getInvalidReasonMessage(activity, messageId));
			} else {
				// Valid
				valid = true;
			}
		}
		return valid;
	}

	protected synchronized String getPasswordText() {
		return passwordField.getText().toString();
	}

	protected void setStatusText(String status) {
		statusText.setText(status);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == ViewIds.next_button) {
			// Saves the raw field text before reporting the step finished; the button is enabled
			// only while that text validates.
			savePassword(passwordField.getText().toString());
			((ActivationActivity)activity).onStepFinish(step, progress, StepResult.STATUS_NEXT);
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
	
	protected void savePassword(String credential) {
		// Set the quality
		int quality = PasswordUtil.getCharacterClassFlags(credential);
		EtpLog.info( "SetupPassword", "quality: " + quality);
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_quality", quality);
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_length", credential.length());
		// Marked trivial when PasswordUtil's pattern check returns any nonzero flag.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_trivial", PasswordUtil.checkPatternFlags(activity, credential) != 0);

		// The plain password is cached and saved, then the state is set to "link", and only then
		// is the policy-ok broadcast sent.
		lockHelper.cachePassword(credential);
		lockHelper.savePassword(credential);
		lockHelper.setStoredCredentialState("link");
		sendPolicyStatusOk();
		
		// Only the hash goes into the history, tagged "keyboard".
		String encCredential = lockHelper.hashPassword(credential);
		lockHelper.addToHistory("keyboard", encCredential);

		Intent i = new Intent();
		i.putExtra("password", credential);

		// The timestamp is stored as a string of epoch milliseconds.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_last_update_time", String.valueOf(System.currentTimeMillis()));

		// Last, the plain password goes to the core util as the screen lock password, with an
		// empty second argument.
		EtpCoreUtil.saveScreenLockPassword(activity, credential, "");			
	}
	
    protected void sendPolicyStatusOk() {
		Intent i = new Intent("com.ixrotix.policy.POLICY_STATUS_OK");
		activity.sendBroadcast(i);    	
    }
}
