/*
 * Runs one phone activation request and also receives broadcasts that complete it. run prepares
 * activation data, fills request fields from constructor values, starts a five-minute timeout,
 * calls ActivationAgent.activatePhone and reports the result through the callback. onReceive takes
 * a code from an SMS whose txid matches the current attempt and a code from a request-id
 * broadcast; once both are present it starts PhoneNumberVerificationThread. The worker running
 * run() and the receiver callbacks share context, attemptCount and both codes.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Method;

import ixrotix.util.ActivationAgent;
import ixrotix.util.ActivationUtil;
import ixrotix.util.EmailAccount;
import ixrotix.util.EmailSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.SmsPduUtil;
import ixrotix.util.ThemeResources;
import ixrotix.util.WrappedException;

public class PhoneNumberVerificationRunnable extends BroadcastReceiver
        implements Runnable {
    Context context;
    VerificationListener callback;
    private String userId;
    private String deviceKey;
    private String token;
    private String verificationType;
    private boolean allowRetry;
    private String phoneHash;
    private String locale;
    String smsCode;
    String activationCode;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; used both to compute deadline and to schedule
     * timeoutTask.
     */
    final long timeoutMillis = 5 * 60 * 1000;
    /**
     * Incremented before each activatePhone call, so the first request sends 1; onReceive accepts
     * only an SMS whose txid equals the current value.
     */
    private int attemptCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper; timeoutTask is posted there.
     */
    Handler timeoutHandler = new Handler();
    /**
     * Set at the start of run to the time the timeout is due to fire.
     */
    private long deadline = 0;
    Runnable timeoutTask = new PhoneNumberTimeoutRunnable(this);

    /**
     * Fields take account values under other names: verificationType comes from phonenumber,
     * locale from account.appTag, and phoneHash from the host type string.
     */
    public PhoneNumberVerificationRunnable(Context context,
                                           VerificationListener callback, EmailAccount account,
                                           String phonenumber, String deviceKey, String token,
                                           boolean allowRetry) {
        this.context = context;
        this.callback = callback;
        this.userId = account.username;
        this.deviceKey = deviceKey;
        this.token = token;
        this.allowRetry = allowRetry;
        this.verificationType = phonenumber;
        this.locale = account.appTag;
        this.phoneHash = EmailSetup.hostTypeToString(account.hostType);
    }

    @Override
    public void run() {
        // The callback receives this object before any request is sent.
        callback.onReceived(this);

        // Fills the shared ActivationData instance, which the next lines read and partly
        // overwrite.
        ActivationManager.prepareActivationData(this.context, userId, deviceKey, "", verificationType,
                phoneHash);

        // Get the data which was found
        ActivationData av = ActivationData.getInstance();
        // the device id (accountInfo.appTag) and the number the phone step took
        av.requestData.uuid = this.locale;
        av.requestData.activationUrl = this.locale;
        av.requestData.phone = this.deviceKey;
        // The key pair just made by prepareActivationData: activatePhone takes the public key
        // first and keeps the private key (second) for validatePhoneActivation.
        String fullDomain = av.requestData.publicKey;
        String path = av.requestData.privateKey;
        String activationUrl = av.requestData.activationUrl;
        String locale = this.locale;

        // Start the timeout
        deadline = System.currentTimeMillis() + timeoutMillis;
        timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
        ActivationAgent agent = new ActivationAgent(context);
        try {
            String serialNumber = "";
            try {
                // Reads ro.serialno by reflection on android.os.SystemProperties; any failure
                // leaves serialNumber at its initial value.
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class);
                serialNumber = (String) get.invoke(systemProperties, "ro.serialno");
            } catch (Exception ignored) {
            }
            // attemptCount is increased before the call, so each run sends a new number; a second
            // run sends 2.
            String activationCode = agent.activatePhone(fullDomain, path,
                    this.userId, this.deviceKey, this.token, ++this.attemptCount,
                    allowRetry, locale, activationUrl, verificationType,
                    ActivationUtil.getDivideStatus(context), serialNumber,
                    ThemeResources.getThemePackageName(context));
            EtpLog.verbose("PhoneNumberVerification", "activationCode: "
                    + (activationCode != null ? "received" : "none"));
            // A non-null code is stored in ActivationData and reported as onCode(-1); a null code
            // or a WrappedException reports onCode(31). The callback is skipped when the thread
            // was interrupted, and Thread.interrupted also clears that flag.
            if (activationCode != null) {
                EtpLog.debug("PhoneNumberVerification", "activationCode != null");

                ActivationData.getInstance().requestData.activationCode = activationCode;

                timeoutHandler.removeCallbacks(timeoutTask);
                if (!Thread.interrupted())
                    callback.onCode(-1);
            } else {
                EtpLog.debug("PhoneNumberVerification", "activationCode == null");

                timeoutHandler.removeCallbacks(timeoutTask);
                if (!Thread.interrupted())
                    callback.onCode(31);
            }
        } catch (WrappedException we) {

            EtpLog.error("PhoneNumberVerification", "not invited");

            timeoutHandler.removeCallbacks(timeoutTask);
            if (!Thread.interrupted())
                callback.onCode(31);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's context replaces the stored one, so later work uses the latest receiver
        // context.
        this.context = context;
        String action = intent.getAction();
        EtpLog.debug("PhoneNumberVerification", "onReceive action: " + action);

        if (action.equals("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED")) {
            // Extract the full contents of the SMS
            String sms = SmsPduUtil.createMessagesFromIntent(intent)[0].getDisplayMessageBody();
            if (sms.startsWith("etp-activate-code:")) {
                // Expects the prefix and code, a comma, then txid:n. For
                // etp-activate-code:123,txid:2 the code becomes 123 when attemptCount is 2;
                // otherwise the SMS is ignored.
                String[] chunk = sms.split(",");
                EtpLog.verbose("PhoneNumberVerification", "received SMS");
                if (chunk[1].startsWith("txid:")) {
                    String txId = chunk[1].substring("txid:"
                            .length());
                    if (Integer.parseInt(txId) == this.attemptCount) {
                        smsCode = chunk[0]
                                .substring("etp-activate-code:".length());
                        EtpLog.verbose("PhoneNumberVerification", "smsCode received");
                    }
                }
            }
        } else if (action.equals("com.ixrotix.app.etplink.REQUESTID_RECEIVED")) {
            // This code is also stored in ActivationData; onComplete2 runs only when
            // verificationType equals phone.
            Bundle bundle = intent.getExtras();
            activationCode = bundle.getString("code");
            ActivationData.getInstance().requestData.activationCode = activationCode;

            EtpLog.verbose("PhoneNumberVerification",
                    "received activation code");

            if ("phone".equals(verificationType)) {
                callback.onComplete2();
            }
        }

        // Checked after either kind of broadcast, so the thread starts once both codes have
        // arrived, in whichever order they came.
        if (smsCode != null && activationCode != null) {
            new PhoneNumberVerificationThread(this).start();
        }
    }
}
