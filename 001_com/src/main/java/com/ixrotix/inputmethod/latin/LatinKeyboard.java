package com.ixrotix.inputmethod.latin;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard layout of the app's password keyboard, read from an XML keyboard resource.
 */
public class LatinKeyboard extends Keyboard {

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    /** The layout's rows of the given keyboard mode only. */
    public LatinKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
    }
}
