/*
 * Pattern version of the lock screen. It lays out a pattern view, takes optional header and footer
 * texts from the launching intent, and hands drawn patterns to PatternListenerImpl, which checks
 * them against the stored pattern. updateStage switches texts and view state between the normal
 * prompt, the wrong-attempt prompt and a locked-out state. After a wrong pattern, postClearPattern
 * clears the drawing two seconds later, and starting a new pattern cancels that pending clear.
 */
package com.ixrotix.app.core.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

public class LockPatternActivity extends LockActivity {
	// how long before wrong pattern clears
	private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;
	
    public EtpLockPatternView patternView;
    /**
     * Credential store used both for the tactile feedback setting and for checking drawn patterns.
     */
    public com.ixrotix.app.core.screenlock.util.LockCredentialStore patternUtils;
    public TextView headerText;
    public TextView footerText;
    protected final byte[] defaultPattern = {0, 1, 2};
    
    /**
     * Texts supplied by the intent; a null value makes updateStage fall back to the built-in
     * strings.
     */
    public CharSequence header;
    protected CharSequence footer;
    /**
     * Replaced by the attempt message on each failure, so after the first failure the intent's
     * wrong header is no longer shown.
     */
    public CharSequence wrongHeader;
    protected CharSequence wrongFooter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate reloads the attempt count and builds the unlock dialog before the pattern
        // UI exists.
        super.onCreate(savedInstanceState);
        
        patternUtils = new com.ixrotix.app.core.screenlock.util.LockCredentialStore(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.lockPattern);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        headerText = (TextView)findViewById(ViewIds.headerText);
        patternView = (EtpLockPatternView)findViewById(ViewIds.lockPatternView);
        
        footerText = (TextView)findViewById(ViewIds.footerText);
        ((EtpLinearLayoutWithDefaultTouchRecepient)findViewById(ViewIds.topLayout)).setDefaultTouchRecipient(patternView);
        
        Intent intent = getIntent();
        // Without an intent the four text fields stay null and the built-in strings are used.
        if (intent != null)
        {
            header = intent.getCharSequenceExtra("com.android.settings.LockPattern.header");
            footer = intent.getCharSequenceExtra("com.android.settings.LockPattern.footer");
            
            wrongHeader = intent.getCharSequenceExtra("com.android.settings.LockPattern.header_wrong");
            wrongFooter= intent.getCharSequenceExtra("com.android.settings.LockPattern.footer_wrong");
        }
        
        // configure the pattern view from the stored settings
        patternView.setTactileFeedbackEnabled(patternUtils.isTactileFeedbackEnabled());
        patternView.setOnPatternListener(patternListener);
        
        // A count above 1 means an earlier failure, so the screen opens in the wrong state with
        // the current attempt text instead of the plain prompt.
        if (passwordAttempts > 1)
        {
        	wrongHeader = buildAttemptMessage(false); //Read only, don't raise fail counter
        	updateStage(LockState.NeedToUnlockWrong);
        }
        else
        	updateStage(LockState.NeedToUnlock);

        // nothing to confirm when no lock is saved
        if (!patternUtils.hasPatternFile()) {
            setResult(RESULT_OK);
        }
    }
    
    /**
     * Sets the header, footer and input state for a stage, with texts from the intent taking
     * priority over the built-in strings. The locked-out stage only clears and disables the view
     * and leaves the texts unchanged.
     */
    public void updateStage(LockState stage) {
            switch(stage)
            {
            	case NeedToUnlock:

                    if (header != null) {
                        headerText.setText(header);
                    } else {
                    	headerText.setText(AppStrings.patternHeader);
                    }
                    
                    if (footer != null) {
                        footerText.setText(footer);
                    } else {
                        footerText.setText(AppStrings.patternFooter);
                    }
                    
                    patternView.setEnabled(true);
                    patternView.enableInput();
                    break;
                   
            	case NeedToUnlockWrong:
                    if (wrongHeader != null) {
                        headerText.setText(wrongHeader);
                    } else {
                    	headerText.setText(AppStrings.patternHeaderWrong);
                    }
                    
                    if (wrongFooter != null) {
                        footerText.setText(wrongFooter);
                    } else {
                        footerText.setText(AppStrings.patternFooterWrong);
                    }
                    
                    // the message shown is for auth fail,
                    // so set pattern to wrong mode.
                    patternView.setDisplayMode(
                            PatternDisplayMode.Wrong);
                    patternView.setEnabled(true);
                    patternView.enableInput();
                    break;
                    
            	case LockedOut:
                    patternView.clearPattern();
                    patternView.setEnabled(false);
                    break;
            }
    }
    
    /**
     * Built when the activity is constructed; the listener keeps this activity to reach its views
     * and fields.
     */
    protected PatternListener patternListener = new PatternListenerImpl(this);
    
    /**
     * Removing any pending clear first means repeated failures restart the two-second wait instead
     * of stacking clears.
     */
    public void postClearPattern() {
    	patternView.removeCallbacks(clearPatternTask);
    	patternView.postDelayed(clearPatternTask, PATTERN_CLEAR_TIMEOUT_MS);
	}
    
    public Runnable clearPatternTask = new ClearPatternRunnable(this);
}
