package com.ixrotix.app.core.screenlock.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixrotix.divide.enterprise.R;

/**
 * Drives the lock screen's on-screen keyboard: its keys type into the entry field, the delete
 * key removes the last character and the done key submits the field as an Enter key press.
 */
public class PasswordEntryController implements KeyboardView.OnKeyboardActionListener {
    public static final int KEYBOARD_MODE_NUMERIC = 1;

    private final Context context;
    private final KeyboardView keyboardView;
    private final EditText target;

    public PasswordEntryController(Context context, KeyboardView keyboardView, EditText target) {
        this.context = context;
        this.keyboardView = keyboardView;
        this.target = target;
        keyboardView.setOnKeyboardActionListener(this);
    }

    /** Mode 1 is the numeric PIN pad, the only layout the lock screens use. */
    public void setKeyboardMode(int mode) {
        keyboardView.setKeyboard(new PasswordEntryKeyboard(context, R.xml.password_kbd_numeric));
        keyboardView.setPreviewEnabled(false);
    }

    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            int length = target.getText().length();
            if (length > 0) {
                target.getText().delete(length - 1, length);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else if (primaryCode > 0) {
            target.getText().append((char) primaryCode);
        }
    }

    public void onPress(int primaryCode) {
    }

    public void onRelease(int primaryCode) {
    }

    public void onText(CharSequence text) {
        target.getText().append(text);
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    public void swipeDown() {
    }

    public void swipeUp() {
    }
}
