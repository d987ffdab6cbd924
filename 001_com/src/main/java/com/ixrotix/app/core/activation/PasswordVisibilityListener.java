/*
 * Switches the password field between visible and masked text input as the show-password checkbox
 * changes.
 */
package com.ixrotix.app.core.activation;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	
    final SetupPasswordFragment fragment;
    
    
    PasswordVisibilityListener( SetupPasswordFragment fragment1) {
        super();
        fragment = fragment1;
    }		
	
    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
      // The cursor position is read first and restored afterwards, so the cursor stays where it
      // was across the input type change.
      int i = fragment.passwordField.getSelectionStart();
      if(flag){
    	  fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      }else{
    	  fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	                
      }
      fragment.passwordField.setSelection(i);
    }
}
