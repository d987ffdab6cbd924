/*
 * Runs the numeric-PIN step of activation. The field accepts digits only, each edit revalidates
 * the PIN through PasswordUtil, and the next button is enabled only while validation passes. An
 * empty field shows the minimum-length hint read from policy instead of a validator message. A
 * checkbox toggles whether digits are masked without changing the phone input type. Pressing next
 * caches and saves the PIN, stores its quality, length and trivial flag, records its hash in the
 * history under "pin", broadcasts a policy-ok intent and reports the step finished to
 * ActivationActivity.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

public class SetupPinFragment extends BaseActivationFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	protected Activity activity;
	protected TextView statusText;
	protected EditText pinField;
	protected CheckBox showCheckBox;
	protected Button nextButton;
	protected LockCredentialStore lockHelper;
	protected int minLength;
	protected boolean trivialAllowed;
	private final ActivationStep step = ActivationStep.STEP_ACTIVATION;
	private final ActivationProgress progress = ActivationProgress.PROGRESS_SET_PIN;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EtpLog.debug( "SetupPin", "onCreateView");
		return inflater.inflate(LayoutIds.setup_pin, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		lockHelper = new LockCredentialStore(activity);	
		initUI(getView());
	}

	protected void initUI(View view) {
		activity.setTitle(getString(AppStrings.setup_pin_title));
		View bkg = view.findViewById(ViewIds.background);
		Utils.setTiledBackground(activity, bkg, Drawables.activation_background);
		
        // Integer.parseInt throws NumberFormatException if the policy value is not a decimal
        // integer, which would abort initUI.
        minLength = Integer.parseInt(PolicyStore.getPolicy(activity, "com.ixrotix.app.launcher.policy.password_minimum_length"));
		// True when the policy value, or its "true" default, equals "true"; this class only logs
		// it.
		trivialAllowed = PolicyStore.getPolicyWithDefault(activity,"com.ixrotix.app.launcher.policy.trivial_password","true").equals("true");
		EtpLog.info( "SetupPin", "trivial enabled: " + String.valueOf(trivialAllowed));

        TextView tv = (TextView) view.findViewById(ViewIds.description);
        tv.setText(getString(AppStrings.setup_pin_description));
		statusText = (TextView) view.findViewById(ViewIds.status_text);

		// Show the minimum length hint
        if (minLength > 0) {
        	// Example: a minimum of 4 formats the length hint with 4; a minimum of 0 or less
        	// leaves the status text unset.
        	statusText.setText(String.format(getResources().getString(AppStrings.pin_minimum_length, minLength)));
        }

		
		pinField = (EditText) view.findViewById(ViewIds.password_field);
		pinField.setTypeface(Typeface.DEFAULT);
		// The watcher is attached before nextButton is looked up, so updateNextButton must
		// tolerate a null button.
		pinField.addTextChangedListener(textWatcher);
		// The PIN starts out shown as plain digits.
		setPinVisible(true);
		pinField.requestFocus();      
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it appears with the focused field; if it is already shown,
		// toggling hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		
		showCheckBox = (CheckBox) view.findViewById(ViewIds.show_password);
		showCheckBox.setOnCheckedChangeListener(new PinVisibilityListener(this));
		
		// Applied again after the checkbox listener is set, which leaves the PIN shown.
		setPinVisible(true);
				
        nextButton = (Button) view.findViewById(ViewIds.next_button);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	
	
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
		boolean valid = isPinValid();

		// nextButton is null until initUI reaches the button lookup, and text changes before that
		// only update the status.
		if (nextButton != null) {
			nextButton.setEnabled(valid);
	
			if (valid) {
				setStatusText("");
			}			
		}
	}	
	
	protected boolean isPinValid() {
		boolean valid = false;
		String password = getPinText();
		// An empty PIN skips the validator and shows the minimum-length hint; with no minimum, the
		// status stays as it is.
		if (TextUtils.isEmpty(password)) {
            if (minLength > 0) {
            	statusText.setText(String.format(getResources().getString(AppStrings.pin_minimum_length, minLength)));
            }			
		} else {
			int messageId = PasswordUtil.validatePassword(activity, password, true);
			// A nonzero result is a message id describing the failure; zero means the PIN passed.
			if (messageId != 0) {
				setStatusText(PasswordUtil.getInvalidReasonMessage(activity, messageId));
			} else {
				// Valid
				valid = true;
			}
		}
		return valid;
	}

	protected synchronized String getPinText() {
		return pinField.getText().toString();
	}

	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == ViewIds.next_button) {
			// Saves the raw field text, which validated while the button was enabled, before
			// reporting the step finished.
			savePin(pinField.getText().toString());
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
	
	protected void savePin(String credential) {
		// Quality comes from the character classes in the PIN; the input filter lets only digits
		// be entered.
		int quality = PasswordUtil.getCharacterClassFlags(credential);

		// Unlike in the password step, the PIN is cached before the settings are written.
		lockHelper.cachePassword(credential);

		// Set the quality
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_quality", quality);
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_length", credential.length());
		// Marked trivial when PasswordUtil's pattern check returns any nonzero flag.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_trivial", PasswordUtil.checkPatternFlags(activity, credential) != 0);

		lockHelper.savePassword(credential);
		// The credential state is set to "pin" before the policy-ok broadcast.
		lockHelper.setStoredCredentialState("pin");
		sendPolicyStatusOk();
		
		// Save a hash of the PIN
		String encCredential = lockHelper.hashPassword(credential);
		// Only the hash goes into the history, tagged "pin".
		lockHelper.addToHistory("pin", encCredential);

		Intent i = new Intent();
		i.putExtra("password", credential);

		// The timestamp is stored as a string of epoch milliseconds.
		SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_last_update_time", String.valueOf(System.currentTimeMillis()));

		EtpCoreUtil.saveScreenLockPassword(activity, credential, "");			
	}
	
    protected void sendPolicyStatusOk() {
		Intent i = new Intent("com.ixrotix.policy.POLICY_STATUS_OK");
		activity.sendBroadcast(i);    	
    }
	
	protected void setStatusText(String status) {
		statusText.setText(status);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes the editor action only when the id is IME_NULL and leaves other actions to
		// default handling.
		return actionId == EditorInfo.IME_NULL;
	}	
	
	/**
	 * Visibility changes only the transformation method; both branches keep the phone input type.
	 */
	void setPinVisible(boolean visible) {
		if (visible) {			
            pinField.setInputType(InputType.TYPE_CLASS_PHONE);
            pinField.setTransformationMethod(null);
		} else {	
            pinField.setInputType(InputType.TYPE_CLASS_PHONE);
            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
        // Replaces any earlier filters with a digits-only one, so pasting "12a3" leaves "123".
        pinField.setFilters(new InputFilter[] { DigitsKeyListener.getInstance("1234567890")});

	}	
}
