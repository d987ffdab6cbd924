/*
 * Fragment for changing the PIN lock, reusing the setup-PIN screen under a change title. On the
 * next button the PIN is hashed and checked against the "pin" history. A PIN not in history is
 * saved and the flow exits through ChangeScreenLockActivity or by finishing the host. A PIN
 * already in history shows a failure status and disables the button.
 */
package com.ixrotix.app.core.screenlock;

import android.view.View;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.activation.SetupPinFragment;

// Change screen lock
public class ChangePinFragment extends SetupPinFragment {
	private String[] pinChars = null;

	@Override
	protected void initUI(View rootView) {
		super.initUI(rootView);
		
		TextView headerText = (TextView)rootView.findViewById(ViewIds.passwordTitleText);
		headerText.setText(getString(AppStrings.changePinTitle));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.next_button) {
			if (updateNextButton()) {
				savePin(pinField.getText().toString());
				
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
	 * Only reports whether the hashed PIN is absent from the "pin" history; it sets no button
	 * state itself.
	 */
	protected boolean updateNextButton() {
		String currentPin = getPinText();
        return lockHelper.isNotInHistory("pin", lockHelper.hashPassword(currentPin));
	}
}
