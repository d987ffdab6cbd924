/*
 * Holds the state of one phone number confirmation and links its helpers. startActivation launches
 * ActivationThread, which registers an ActivationReceiver and schedules CountdownTicker. The
 * helpers report through handler messages whose arg1 is 0 for success, 2 for a countdown tick, 3
 * for timeout, -1 for a null code, and 4 when the agent throws WrappedException. cancelTimeout is
 * the shared teardown: it stops the scheduled runnables and unregisters the receiver.
 */
package com.ixrotix.service;

import android.content.Context;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.ixrotix.app.core.activation.AccountInfo;
import com.ixrotix.app.core.activation.CreateAccount;

import ixrotix.util.EtpLog;

public class PhoneNumberConfirmer
{
    String phoneNumber;
    String countryCode;
    String username;
    String password;
    String domain;
    boolean allowRetry;
    Handler handler;
    String senderAddress;
    String deviceName;
    String simSerial;
    String locale;
    AccountInfo activationData;
    private String accountId;
    Context context;
    /**
     * Raised on each ActivationThread run, and the receiver matches SMS txids against it.
     */
    int attemptId = 0;
    /**
     * ActivationThread sets this to its start time plus 300000 ms.
     */
    long expiryTime = 0;
    Runnable tickRunnable = new CountdownTicker(this);
    Runnable timeoutRunnable = new TimeoutNotifier(this);
    /**
     * Non-null only while registered. It is read and cleared under this object's monitor.
     */
    ActivationReceiver smsReceiver;

    public PhoneNumberConfirmer(Context context, String phoneNumber, String countryCode, String username, String password,
                                String domain, boolean allowRetry, String senderAddress, Handler handler, String deviceName,
                                String simSerial, String locale, String accountId, AccountInfo activationData)
    {
        this.context = context;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.allowRetry = allowRetry;
        this.senderAddress = senderAddress;
        this.handler = handler;
        this.deviceName = deviceName;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.simSerial = simSerial;
        this.locale = locale;
        this.activationData = activationData;
        this.accountId = accountId;
    }

    public void startActivation(String countryCode)
    {
        // For this code no thread starts, so no countdown or handler message follows.
        if (countryCode.equals("+188"))
        {
            EtpLog.info("CoreConfirmPhoneNumber", "BY PASS: Unstable. For debug purpose only.");
        }
        else
        {
            EtpLog.info("CoreConfirmPhoneNumber", "Start the OTA thread.");
            Thread thread = new ActivationThread(this);
            thread.start();
        }
    }

    public static boolean isActivationSms(SmsMessage msg)
    {
        String text = msg.getDisplayMessageBody();
        String[] parts;
        // Needs exactly two comma-separated parts: "etp-activate-code:1234,txid:3" passes, but
        // adding a third part fails. A null body returns false.
        if (text == null || (parts = text.split(",")).length != 2
                || !parts[0].startsWith("etp-activate-code:") || !parts[1].startsWith("txid:"))
        {
            return false;
        }

        return true;
    }

    /**
     * Shares a monitor with ActivationThread's delivery block. Repeated calls unregister only
     * once, because smsReceiver is cleared.
     */
    final synchronized void cancelTimeout()
    {
        CreateAccount.mainHandler.removeCallbacks(tickRunnable);
        CreateAccount.mainHandler.removeCallbacks(timeoutRunnable);

        if (smsReceiver != null)
        {
            context.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
}
