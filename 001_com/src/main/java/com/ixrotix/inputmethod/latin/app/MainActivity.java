/*
 * Builds a password entry screen: a text field and a custom keyboard view from the main layout go
 * to a PasswordEntryController, the keyboard view is made visible, and the system soft input is
 * toggled.
 */
package com.ixrotix.inputmethod.latin.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.util.PasswordEntryController;
import com.ixrotix.inputmethod.latin.LatinKeyboardView;

public class MainActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.MAIN);
        
        EditText passwordETP = (EditText) findViewById(ViewIds.EDIT_TEXT);
        LatinKeyboardView keyboardInputView = (LatinKeyboardView) findViewById(ViewIds.KEYBOARD_VIEW);
        PasswordEntryController controller = new PasswordEntryController(this, keyboardInputView, passwordETP);
        controller.setKeyboardMode(0);

        keyboardInputView.setVisibility(View.VISIBLE);
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	// toggleSoftInput hides the soft keyboard if it is showing, using HIDE_NOT_ALWAYS, and
    	// otherwise shows it, using SHOW_IMPLICIT, so the outcome depends on the keyboard state
    	// when the activity is created.
    	mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
