/*
 * Shows or masks the PIN as the checkbox changes, via setPinVisible, and puts the cursor back at
 * the position it held before the change.
 */
package com.ixrotix.app.core.activation;

import android.widget.CompoundButton;

class PinVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SetupPinFragment fragment;

	
    PinVisibilityListener( SetupPinFragment fragment1) {
        super();
        fragment = fragment1;
    }
	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		int i = fragment.pinField.getSelectionStart();
		fragment.setPinVisible(flag);
		fragment.pinField.setSelection(i);
	}  
}
