/*
 * View for the password-entry keyboard that adds nothing to LatinKeyboardView. Both constructors
 * forward their context, attributes and style to the superclass.
 */
package com.ixrotix.app.core.screenlock.util;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrotix.inputmethod.latin.LatinKeyboardView;

public class PasswordEntryKeyboardView extends LatinKeyboardView {

	public PasswordEntryKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEntryKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
