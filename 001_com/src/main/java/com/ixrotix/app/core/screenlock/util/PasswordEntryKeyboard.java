/*
 * Password-entry keyboard that adds nothing to LatinKeyboard. Both constructors pass their
 * arguments straight to the matching superclass constructor.
 */
package com.ixrotix.app.core.screenlock.util;

import android.content.Context;

import com.ixrotix.inputmethod.latin.LatinKeyboard;

public class PasswordEntryKeyboard extends LatinKeyboard {

	public PasswordEntryKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	public PasswordEntryKeyboard(Context context, int layoutTemplateResId, int characters) {
		super(context, layoutTemplateResId, characters);
	}
}
