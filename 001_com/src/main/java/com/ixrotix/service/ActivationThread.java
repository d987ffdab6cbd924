/*
 * Runs one activation attempt. It sets an expiry time, starts the one-second countdown on the main
 * handler and registers an ActivationReceiver for both broadcasts, then asks ActivationAgent to
 * activate the phone. A returned code is fed to the receiver directly as a built broadcast. A null
 * code sends arg1 -1 to the confirmer's handler, and a WrappedException sends arg1 4; both follow
 * cancelTimeout.
 */
package com.ixrotix.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.ixrotix.app.core.activation.CreateAccount;

import java.lang.reflect.Method;

import ixrotix.util.ActivationAgent;
import ixrotix.util.ActivationUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResources;
import ixrotix.util.WrappedException;

class ActivationThread extends Thread {
    final PhoneNumberConfirmer owner;
    final long timeoutMillis;

    ActivationThread(PhoneNumberConfirmer owner) {
        this.owner = owner;
        // 300000 ms is five minutes. CountdownTicker reports the time left until expiryTime and
        // then posts the timeout.
        this.timeoutMillis = 300000L;
    }

    @Override
    public void run() {
        // start the countdown and create the receiver
        owner.expiryTime = System.currentTimeMillis() + timeoutMillis;
        CreateAccount.mainHandler.postDelayed(owner.tickRunnable, 1000);

        owner.smsReceiver = new ActivationReceiver(owner);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED");
        filter.addAction("com.ixrotix.app.etplink.REQUESTID_RECEIVED");
        // Only senders holding this permission can deliver these two broadcasts to the receiver.
        owner.context.registerReceiver(owner.smsReceiver, filter, "com.ixrotix.permission.RECEIVE_ACTIVATION_SMS", null);

        // start activation algorithm
        ActivationAgent activationAgent = new ActivationAgent(owner.context);
        try {
            // Stays empty if the reflective lookup fails, since those exceptions are ignored.
            String serialNumber = "";
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", new Class[]{String.class});
                // Reads ro.serialno through SystemProperties.get by reflection. The method is
                // static, so the target argument is not used.
                serialNumber = (String) get.invoke(c, new Object[]{"ro.serialno"});
            } catch (Exception ignored) {
            }

            String themePackage = ThemeResources.getThemePackageName(owner.context);

            // attemptId is raised before the call, so the first run sends 1, and the receiver
            // matches SMS txids against this new value.
            String activationCode = activationAgent.activatePhone(owner.countryCode, owner.phoneNumber, owner.domain,
                    owner.password, owner.username, ++owner.attemptId, owner.allowRetry,
                    owner.deviceName, owner.simSerial, owner.locale, ActivationUtil.getDivideStatus(owner.context), serialNumber, themePackage);

            EtpLog.infoIfEnabled("CoreConfirmPhoneNumber", "activationCode: "
                    + (activationCode == null ? "null" : "<hidden>"));
            if (activationCode != null) {
                EtpLog.info("CoreConfirmPhoneNumber", "activationCode != null");
                Intent intent = new Intent();
                intent.setAction("com.ixrotix.app.etplink.REQUESTID_RECEIVED");
                intent.putExtra("code", activationCode);

                // Locks the same monitor that cancelTimeout uses, so the receiver cannot be
                // unregistered and cleared between the null check and the call.
                synchronized (owner) {
                    if (owner.smsReceiver != null) {
                        owner.smsReceiver.onReceive(owner.context, intent);
                    }
                }
            }
            // failed
            else {
                EtpLog.info("CoreConfirmPhoneNumber", "activationCode == null");
                owner.cancelTimeout();
                Message msg = Message.obtain();
                msg.arg1 = -1;
                owner.handler.sendMessage(msg);
            }
        } catch (WrappedException ex) {
            EtpLog.verbose("CoreConfirmPhoneNumber", "not invited");
            owner.cancelTimeout();
            Message msg = Message.obtain();
            msg.arg1 = 4;
            owner.handler.sendMessage(msg);
        }
    }
}
