/*
 * Fragment for changing the keyboard password lock, reusing the setup-password screen under a
 * change title. On the next button the typed password is hashed and checked against the "keyboard"
 * history. If it is not found, it is saved and the flow exits through ChangeScreenLockActivity
 * when that is the host, or else by finishing the activity. A password already in history shows a
 * failure status and disables the button.
 */
package com.ixrotix.app.core.screenlock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.activation.SetupPasswordFragment;

//Change screen lock
public class ChangeKeyboardLockFragment extends SetupPasswordFragment {
	private String[] passwordChars = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void initUI(View rootView) {
		super.initUI(rootView);
		
		TextView textView = (TextView)rootView.findViewById(ViewIds.passwordTitleText);
		textView.setText(getString(AppStrings.changePasswordTitle));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.next_button) {
			if (updateNextButton()) {
				String pass = passwordField.getText().toString();
				savePassword(pass);
				
				if (activity instanceof ChangeScreenLockActivity)
					((ChangeScreenLockActivity)activity).exitScreenLockChange();
				else
					activity.finish();
			}
			else {
				setStatusText(getString(AppStrings.credentialCheckFailed));
				nextButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Despite its name, this only reports whether the hashed password is absent from the
	 * "keyboard" history; it changes no button state itself.
	 */
	protected boolean updateNextButton() {
		String currentPassword = getPasswordText();
        return lockHelper.isNotInHistory("keyboard", lockHelper.hashPassword(currentPassword));
	}
}
