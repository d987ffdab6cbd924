package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ixrotix.data.SettingsStore;
import ixrotix.util.EmailAccount;
import ixrotix.util.ExchangeConfig;
import ixrotix.util.HostType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AfterLicenceTest {

    /**
     * Behind a granted licence (the account taken and the request built, by the test's own calls):
     * the chat account, policy, subscription and settings are fetched for the address's domain,
     * then the finishing step stores the keys and the chat account and reports the activation.
     */
    @Test
    public void policyFetchAndFinishingFollowAGrantedLicence() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            backend.setPolicy("jo@corp.example", "Jo", "Corp", new JSONObject());
            backend.setSubscription("jo@corp.example", "divide_business", 1, System.currentTimeMillis() / 1000 + 86400);
            ActivationManager manager = ActivationManager.getInstance(app);
            manager.createAccountInfo("jo@corp.example", "secret");
            // what the mail check after the licence leaves: the account's Exchange server
            EmailAccount account = manager.getAccountInfo();
            account.hostType = HostType.EXCHANGE;
            account.exchangeConfig = new ExchangeConfig(app);
            account.exchangeConfig.emailAddress = "jo@corp.example";
            account.exchangeConfig.exchangeUser = "jo";
            account.exchangeConfig.exchangePassword = "secret";
            account.exchangeConfig.exchangeHost = "127.0.0.1";
            // the request as the phone step builds it: the number, and the device id as its uuid
            ActivationManager.prepareActivationData(app, "jo@corp.example", "5551234567", "", null, "EXCHANGE");
            ActivationData.getInstance().requestData.uuid = account.appTag;

            final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);
            manager.startInstall(new InstallListener() {
                public void onGetPolicyAndSettingsStart() {}
                public void onPolicyProgress() {}
                public void onError(int errorCode, String errorMessage) { codes.add(errorCode); }
                public void onSettingsProgress() {}
            });
            assertEquals(Integer.valueOf(-1), codes.poll(60, TimeUnit.SECONDS));
            assertEquals("corp.example", backend.received("/activation/validate_ixrotix_account").get(0).body.getString("a"));

            // the finishing runs from the activation screen (it opens the mail set-up from there)
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            new FinishActivationRunnable(screen, new StatusListener() {
                public void onStatusChanged(int status) {}
                public void onFinished() {}
            }).run();
            // the chat account the backend gave (the stand-in names it after the device id)
            assertEquals(ActivationData.getInstance().requestData.deviceId, SettingsStore.getString(app, "com.ixrotix.app.launcher.etp_xmpp_user", ""));
            assertTrue(ixrotix.util.DefaultAppHelper.getStoredKey(app).length() > 0); // keys made and logged in
            assertEquals(account.appTag, backend.received("/status/success_activated").get(0).body.getString("uuid"));
        } finally {
            backend.stop();
        }
    }
}
