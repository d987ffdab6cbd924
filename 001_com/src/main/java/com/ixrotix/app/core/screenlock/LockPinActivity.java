/*
 * PIN version of the lock screen: a numeric password field, driven by an on-screen keyboard,
 * checked against the stored credential. Each text change checks silently and releases the lock on
 * a match. Pressing enter checks too and, on a mismatch, clears the field and records a failed
 * attempt. setupViews builds the whole layout and runs again on configuration changes, with the
 * typed text and message carried over.
 */
package com.ixrotix.app.core.screenlock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.util.PasswordEntryController;
import com.ixrotix.app.core.screenlock.util.PasswordEntryKeyboardView;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

public class LockPinActivity extends LockActivity implements TextView.OnEditorActionListener, TextWatcher {
	protected Handler handler = new Handler();
	protected com.ixrotix.app.core.screenlock.util.LockCredentialStore lockUtils;
	

	private final int maxPinLength = 100;
    
	/**
	 * Inflates the layout and rebinds every view field, so older view references are stale after
	 * it runs. The message shows the current attempt text without counting a failure.
	 */
	protected void setupViews() {
		setContentView(LayoutIds.lockPin);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
        		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        pinEntry = (EditText)findViewById(ViewIds.pinEntry);
        // A number input type with password masking hides the digits as they are typed.
        pinEntry.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinEntry.setOnEditorActionListener(this);
        // Registering this activity as the TextWatcher makes each keystroke reach afterTextChanged
        // and a silent check.
        pinEntry.addTextChangedListener(this);
 
        // Focus the PIN field
        pinEntry.requestFocus();
       
        
        keyboardView = (PasswordEntryKeyboardView)findViewById(ViewIds.keyboardView);
        messageText = (TextView)findViewById(ViewIds.headerText);
        
        messageText.setText(buildAttemptMessage(false)); //Read only, don't raise fail counter
        
        keyboardController = new com.ixrotix.app.core.screenlock.util.PasswordEntryController(this, keyboardView, pinEntry);
        keyboardController.setKeyboardMode(1);
        keyboardView.requestFocus();
        
        // Hide the on-screen keyboard while a hardware keyboard is available
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        	keyboardView.setVisibility(View.GONE);
        }
        else if (!EtpCoreUtil.isXLargeScreen(this) && getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        
        EtpLog.info("LockPinActivity", "time 2: " + System.currentTimeMillis());
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate loads the attempt count first, which setupViews needs for its message.
        super.onCreate(savedInstanceState);
        
        EtpLog.info("LockPinActivity", "time: " + System.currentTimeMillis());
        
        lockUtils = new com.ixrotix.app.core.screenlock.util.LockCredentialStore(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        EtpLog.info("LockPinActivity", "time haha: " + System.currentTimeMillis());
        setupViews();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EtpLog.info("LockPinActivity", "onConfigurationChanged");
        
        final Editable pinText = pinEntry.getText();
        final CharSequence secondsText = messageText.getText();
        setupViews();
        // Setting the text fires afterTextChanged, so the restored PIN is checked again.
        pinEntry.setText(pinText);
        messageText.setText(secondsText);
        // Set the cursor at the end of the text
        Selection.setSelection(pinEntry.getText(), 
        		pinEntry.length());
    }

    @Override
    public void onPause() {
        super.onPause();

        keyboardView.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        keyboardView.requestFocus();
        // Clearing on resume drops a half-typed PIN; the empty text makes the resulting check
        // return at once.
        pinEntry.setText("");
    }
    
    /**
     * Releases the lock if the entered PIN is correct. Otherwise, unless
     * called while typing, clears the field and counts a failed attempt.
     */
    private void verify(boolean whileTyping) {
    	// Empty text is ignored, so the field being cleared after a failure does not count a
    	// second failure.
    	final String pinText = pinEntry.getText().toString();

        if (pinText.length() == 0) {
            return;
        }
        
            // A mismatch while typing is ignored, so the first digits of a correct PIN never count
            // as failures; only a submit clears the field and counts.
            if (lockUtils.checkPassword(pinText)) {
            	releaseScreenlock(pinText);
            } else if (!whileTyping) {
            	pinEntry.setText("");
            	messageText.setText(getAttemptMessage());
            }
    }

    /**
     * Verifies the entered PIN and counts a failed attempt if it is wrong.
     */
    private void submitPin() {
    	verify(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_NULL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	submitPin();
                handled = true;
            }
        }
        return handled;
    }
	
	/**
	 * Rebound on every setupViews call.
	 */
	protected EditText pinEntry;
	protected TextView messageText;
	protected PasswordEntryController keyboardController;
	protected PasswordEntryKeyboardView keyboardView;

	@Override
	public void afterTextChanged(Editable paramEditable) {
		// Checks on every change, including changes made through setText.
		verify(true);
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}
    
    public LockPinActivity() {
	}
    
    Handler delayHandler = new Handler();
    
    Runnable clearTask = new PinClearRunnable(this);
}
