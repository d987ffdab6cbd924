/*
 * Shows the incoming caller's name, label and number from intent extras over the lock screen,
 * along with a business toggle and a sliding tab. Static helpers answer or decline a ringing call.
 * The static fields link the helpers to the screen: answerCall reads the toggle and, when it is
 * unchecked, stores a personal-answer flag before answering. Answering tries TelecomManager first
 * and falls back to a simulated headset button press; declining has no fallback. Back presses are
 * ignored so the screen stays up.
 */
package com.ixrotix.app.contacts.callinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrotix.app.contacts.LayoutIds;
import com.ixrotix.app.contacts.StringIds;
import com.ixrotix.app.contacts.TabMetrics;
import com.ixrotix.app.contacts.ViewIds;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;


public class CallInfoScreen extends Activity
{
    private static final String TAG = "CallInfoScreen";

    private SlidingTab slidingTab;
    /**
     * Static so the static answerCall can read the toggle of the last screen created. It is null
     * until a screen has been created.
     */
    private static ToggleButton businessToggle;
    /**
     * The most recently created screen, or null once that screen is destroyed.
     */
    protected static Activity activeInstance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keep a reference to the current instance.
        activeInstance = this;

        EtpLog.info(TAG, "onCreate");

        // Show over the lock screen.
        getWindow().addFlags(4719616);

        setContentView(LayoutIds.callInfoScreen);

		String name = getIntent().getStringExtra("name");
		String label = getIntent().getStringExtra("label");
		String number = getIntent().getStringExtra("phone");

		((TextView)findViewById(ViewIds.callerName)).setText(name);
		((TextView)findViewById(ViewIds.callerLabel)).setText(label);
		((TextView)findViewById(ViewIds.callerPhone)).setText(number);

		// Stored in the static field so answerCall, which has no instance, can read this screen's
		// toggle.
		businessToggle = (ToggleButton)findViewById(ViewIds.businessToggle);

		slidingTab = (SlidingTab) findViewById(ViewIds.slidingTab);
		slidingTab.layoutStartHandle(TabMetrics.startHandleIcon, TabMetrics.startHandleBackground, TabMetrics.startHandleBar, TabMetrics.startHandleTarget);
		slidingTab.layoutEndHandle(TabMetrics.endHandleIcon, TabMetrics.endHandleBackground, TabMetrics.endHandleBar, TabMetrics.endHandleTarget);

		slidingTab.setStartHandleLeft(StringIds.startHandleText);
		slidingTab.setEndHandleLeft(StringIds.endHandleText);
    }

    @Override
    public void onBackPressed()
    {
        // Ignore back presses.
        EtpLog.info(TAG, "ignoring back press");
    }

    @Override
    protected void onDestroy()
    {
        // The identity check keeps a newer screen's reference when an older screen is torn down
        // after it.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    /** Automatically answer the phone */
    public static void answerCall(Context context) {
    	// Blocks the calling thread for 500 ms before any answer attempt; an interrupt only ends
    	// the wait early.
    	try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

    	// With no screen ever created the toggle is null and no flag is written. An unchecked
    	// toggle stores the string "true" under the personal-answer key in the phone settings
    	// scope.
    	if (businessToggle != null) {
	    	EtpLog.info(TAG, "answerCall: " + (businessToggle.isChecked() ? "business" : "personal"));
	    	if (! businessToggle.isChecked()) {
	    		EtpLog.info(TAG, "Set flag to personal answwer");
	    		SettingsStore.put(context, SettingsScope.PHONE, "com.ixrotix.app.etp_personal_answer_key", "true"); 
	    	}
    	}

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ringing call is answered; when the phone is idle or off-hook the method returns
        // without acting.
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)
        {
            try
            {
                answerWithTelephony(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                EtpLog.debug("AutoAnswer", "Error trying to answer using telephony service.  Falling back to headset.");
                // Any exception from the TelecomManager path, including a missing permission,
                // leads to the headset button broadcast instead.
                answerWithHeadset(context);
            }
        }

    }

    /**
     * Simulates a press and release of the headset hook key by sending two ordered media button
     * broadcasts, down then up. Each reaches only receivers that hold CALL_PRIVILEGED.
     */
    private static void answerWithHeadset(Context context)
    {
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");       
    }

    /**
     * Silences the ringer, then accepts the ringing call. A failure to silence is logged and
     * ignored, but a failure to accept is thrown back to answerCall, which then falls back to the
     * headset button.
     */
    private static void answerWithTelephony(Context context) throws Exception
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // the hidden ITelephony calls are gone; TelecomManager offers the same calls
        TelecomManager telephonyService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        try
        {
            // silence the ringer
            telephonyService.silenceRinger();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            EtpLog.debug(TAG, "Failed silenceRinger(). Continue to answerRingingCall()");
        }

        // answer the call
        telephonyService.acceptRingingCall();
    }

	/** 
	 * Automatically decline the phone call. 
	 * 
	 * Only acts while the phone is ringing.
	 */
    public static void declineCall(Context context)
	{
    	EtpLog.info(TAG, "declineCall");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ringing call is declined. Failures are logged and swallowed; unlike answerCall,
        // there is no second way to end the call.
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)
        {
            try
            {
                endCallWithTelephony(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                EtpLog.debug("AutoAnswer", "Error trying to answer using telephony service. Give up.");
            }
        }
    }

    /**
     * This will end the incoming phone call without answering it.
     */
    private static void endCallWithTelephony(Context context) throws Exception
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // the hidden ITelephony calls are gone; TelecomManager offers the same calls
        TelecomManager telephonyService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        // A failure to silence is logged and skipped, so endCall still runs. A failure in endCall
        // is thrown back to declineCall.
        try
        {
            // silence the ringer
            telephonyService.silenceRinger();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            EtpLog.debug(TAG, "Failed silenceRinger(). Continue to endCall()");
        }

        // end the call
        telephonyService.endCall();
    }
}
