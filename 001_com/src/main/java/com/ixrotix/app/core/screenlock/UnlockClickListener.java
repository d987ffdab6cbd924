/*
 * Button handler for the LockActivity confirmation dialog. Typing "unlock" in any letter case
 * hides the soft keyboard, dismisses the dialog and marks it as shown so it is not raised again;
 * any other text is cleared.
 */
package com.ixrotix.app.core.screenlock;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrotix.app.core.ViewIds;

class UnlockClickListener implements View.OnClickListener
{
	public UnlockClickListener(LockActivity me) {
		super();

		this.activity = me;
	}

	final LockActivity activity;
	
	@Override
	public void onClick(View v) {
		EditText et = (EditText)activity.unlockDialog.findViewById(ViewIds.unlockText);
		String str = et.getText().toString();
		
		if (str.equalsIgnoreCase("unlock")) {
			InputMethodManager imm = ((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
			
			activity.unlockDialog.dismiss();
			
			//to not show again
			activity.unlockDialogShown = true;
		}
		else {
			et.setText("");
		}
	}
}
