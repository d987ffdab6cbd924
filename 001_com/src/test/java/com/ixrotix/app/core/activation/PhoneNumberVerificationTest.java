package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberVerificationTest {
    static final String SMS_PERMISSION = "com.ixrotix.permission.RECEIVE_ACTIVATION_SMS";

    /**
     * The phone is registered with the device's new public key; the server's activation code and
     * the code of the SMS of this attempt (txid 1; another attempt's SMS is ignored) go to the
     * phone validation.
     */
    @Test
    public void phoneIsRegisteredAndItsSmsCodeValidated() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            ActivationManager manager = ActivationManager.getInstance(app);
            manager.createAccountInfo("jo@corp.example", "secret");
            manager.setCredentials("5551234567", "US"); // as RegisterPhoneFragment: number, country
            final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);
            manager.startVerification(new VerificationListener() {
                public void onReceived(BroadcastReceiver pushReceiver) {
                    // as ActivationActivity.onReceived
                    IntentFilter filter = new IntentFilter("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED");
                    filter.addAction("com.ixrotix.app.etplink.REQUESTID_RECEIVED");
                    app.registerReceiver(pushReceiver, filter, SMS_PERMISSION, null);
                }
                public void onCode(int result) { codes.add(result); }
                public void onComplete2() {}
            });
            assertEquals(Integer.valueOf(-1), codes.poll(60, TimeUnit.SECONDS));

            List<BackendServer.Record> sent = backend.received("/activation/activate");
            assertEquals(1, sent.size());
            AccountInfo request = ActivationData.getInstance().requestData;
            JSONObject body = sent.get(0).body;
            assertTrue(body.getString("public_key").length() > 0);
            assertEquals(request.publicKey, body.getString("public_key"));
            assertEquals("jo@corp.example|5551234567|US|1", body.getString("email") + "|" + body.getString("phone")
                    + "|" + body.getString("country") + "|" + body.getString("txid"));
            // the request carries the device id, the number, the domain and the account type on to the later steps
            String deviceId = manager.getAccountInfo().appTag;
            assertEquals(deviceId, body.getString("uuid"));
            assertEquals(deviceId + "|" + deviceId + "|5551234567|corp.example|phone", request.uuid + "|" + request.activationUrl
                    + "|" + request.phone + "|" + request.domain + "|" + request.accountType);
            String activationCode = request.activationCode;
            assertTrue(activationCode.matches("\\d{6}"));

            app.sendBroadcast(sms("etp-activate-code:424242,txid:1"), SMS_PERMISSION);
            app.sendBroadcast(sms("etp-activate-code:111111,txid:2"), SMS_PERMISSION);
            app.sendBroadcast(new Intent("com.ixrotix.app.etplink.REQUESTID_RECEIVED").putExtra("code", activationCode), SMS_PERMISSION);
            ShadowLooper.idleMainLooper();
            assertEquals(Integer.valueOf(-1), codes.poll(60, TimeUnit.SECONDS)); // the code pair is valid
            List<BackendServer.Record> validations = backend.received("/activation/validate_phone");
            assertEquals(1, validations.size());
            assertEquals(activationCode + "/424242", validations.get(0).body.getString("a") + "/" + validations.get(0).body.getString("s"));
        } finally {
            backend.stop();
        }
    }

    /** The activation SMS as SmsReceiver forwards it: one GSM SMS-DELIVER PDU, UCS-2 text. */
    static Intent sms(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(new byte[] {0x00, 0x04, 0x0b, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xf7, 0x00, 0x08,
                0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.write(body);
        return new Intent("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()});
    }
}
