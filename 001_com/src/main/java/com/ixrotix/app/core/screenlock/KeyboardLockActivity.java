package com.ixrotix.app.core.screenlock;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.util.LockCredentialStore;

/**
 * The screen lock for the password ("link") lock type: the password is typed on the device's
 * keyboard and released on Done; a wrong one is counted and refused. Holding the on-screen
 * backspace button deletes repeatedly.
 */
public class KeyboardLockActivity extends LockActivity implements TextView.OnEditorActionListener, TextWatcher {
    protected LockCredentialStore credentialStore;
    protected EditText entryView;
    protected TextView messageView;
    protected String lastEntry = "";
    final Handler backspaceHandler = new Handler();
    final Runnable backspaceRepeat = new Runnable() {
        public void run() {
            Editable text = entryView.getEditableText();
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
                backspaceHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialStore = new LockCredentialStore(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        messageView = new TextView(this);
        String attempts = buildAttemptMessage(false);
        messageView.setText(attempts.length() > 0 ? attempts : getString(AppStrings.confirmCredential));
        layout.addView(messageView);
        entryView = new EditText(this);
        entryView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        entryView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        entryView.setOnEditorActionListener(this);
        entryView.addTextChangedListener(this);
        layout.addView(entryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button backspace = new Button(this);
        backspace.setText("\u232b");
        backspace.setOnTouchListener(new KeyboardBackspaceTouchListener(this));
        layout.addView(backspace);
        setContentView(layout);
        entryView.requestFocus();
    }

    /** Releases the lock with the right password; a wrong one is cleared and counted. */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
            return false;
        }
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        String entry = entryView.getText().toString();
        if (entry.length() == 0) {
            return true;
        }
        lastEntry = entry;
        if (credentialStore.checkPassword(entry)) {
            releaseScreenlock(entry);
        } else {
            entryView.setText("");
            messageView.setText(getAttemptMessage());
        }
        return true;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
