package com.ixrotix.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import stubs.backend.BackendServer;

/** A signed MDM client registers through the MDM service; the backend's whitelist decides. */
@RunWith(RobolectricTestRunner.class)
public class MdmRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = new BackendServer();

    @After
    public void stopBackend() {
        backend.stop();
    }

    private MDMRemoteService bindAs(String packageName, String signature) {
        PackageInfo client = new PackageInfo();
        client.packageName = packageName;
        client.signatures = new Signature[] {new Signature(signature)};
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(client);
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), packageName);
        MDMService service = Robolectric.buildService(MDMService.class).create().get();
        return (MDMRemoteService) service.onBind(new Intent("com.ixrotix.mdm.IMDMService"));
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
        return String.format("%064x", new BigInteger(1, digest));
    }

    /** Waits until the client is registered, or a while after the backend answered the whitelist check. */
    private void waitForRegistration() throws InterruptedException {
        for (int i = 0, answered = 0; i < 100 && answered < 10 && !new MDMRegistration().isRegistered(app); i++) {
            if (!backend.received("/provisioning/check_mdm_whitelist").isEmpty()) answered++;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds as the whitelisted com.example.mdm and registers it. */
    private MDMRemoteService registerWhitelistedClient() throws Exception {
        backend.start();
        backend.pointAppHere();
        backend.allowMdmClient("com.example.mdm", sha256("0a0b"));
        MDMRemoteService mdm = bindAs("com.example.mdm", "0a0b");
        mdm.register();
        waitForRegistration();
        return mdm;
    }

    @Test
    public void aWhitelistedClientRegistersAndControlsActivation() throws Exception {
        MDMRemoteService mdm = registerWhitelistedClient();
        assertTrue(new MDMRegistration().matchesSignature(app, "com.example.mdm" + sha256("0a0b")));

        mdm.disableActivation();
        assertFalse(new MDMPreferences(app).getBoolean("com.ixrotix.mdm.activation_enable", true));
        mdm.enableActivation();
        assertTrue(new MDMPreferences(app).getBoolean("com.ixrotix.mdm.activation_enable", false));

        mdm.deactivate();
        assertEquals("", new MDMRegistration().getSignature(app));
    }

    @Test
    public void aRegisteredClientReadsTheActivatedAccount() throws Exception {
        MDMRemoteService mdm = registerWhitelistedClient();
        com.ixrotix.service.Workspace.activate();
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.account_type", "exchange");
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", "worker@corp.example");
        SettingsStore.put(app, SettingsScope.LOCAL, "com.ixrotix.mdm.server_address", "mail.corp.example");
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_uuid", "device-1");

        assertEquals("worker@corp.example", mdm.getClientInfo());
        assertEquals("mail.corp.example", mdm.getServerAddress());
        assertEquals(com.nullwire.trace.ExceptionHandler.getHostType(), mdm.getHostType());
        assertEquals("device-1", mdm.getUuid());
    }

    @Test
    public void aClientTheBackendDoesNotKnowStaysUnregistered() throws Exception {
        backend.start();
        backend.pointAppHere();
        backend.allowMdmClient("com.example.mdm", sha256("0a0b"));

        MDMRemoteService mdm = bindAs("com.example.other", "0c0d");
        mdm.register();
        waitForRegistration();
        assertFalse(new MDMRegistration().isRegistered(app));
        mdm.disableActivation();
        assertTrue(new MDMPreferences(app).getBoolean("com.ixrotix.mdm.activation_enable", true));
    }
}
