package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendServer;

/** Status and log uploads of the agent. (The settings restore reads AppPreferences, which cannot open on this host.) */
@RunWith(RobolectricTestRunner.class)
public class StatusJobTest {
    static final String EMAIL = "worker@corp.example";
    final Application app = RuntimeEnvironment.getApplication();
    BackendServer backend;

    @Before
    public void registeredDevice() throws Exception {
        com.ixrotix.service.Workspace.unlock();
        backend = new BackendServer();
        backend.start();
        backend.pointAppHere();
        byte[] key = "0123456789abcdef".getBytes();
        backend.registerDevice("dev-1", key);
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_uuid", "dev-1");
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", EMAIL);
        SettingsStore.put(app, SettingsScope.LOCAL, "com.ixrotix.app.etp_device_aes_key", Base64.encodeToString(key, Base64.NO_WRAP));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void statusUploadSendsTheInstalledAppsEncrypted() throws Exception {
        ServiceController<EtpAgentService> agent = Robolectric.buildService(EtpAgentService.class,
                new Intent("com.ixrotix.service.STATUS_UPLOAD")).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 200 && backend.received("/status/uploadNetworkLog").isEmpty(); i++) Thread.sleep(50);
            JSONArray manifest = backend.received("/status/uploadAppLog").get(0).body.getJSONArray("package_manifest");
            boolean own = false;
            for (int i = 0; i < manifest.length(); i++) {
                own |= app.getPackageName().equals(manifest.getJSONObject(i).getString("package_name"));
            }
            assertTrue(own);
            assertEquals(EMAIL, backend.received("/status/uploadPolicySetting").get(0).body.getString("email"));
            assertEquals("dev-1", backend.received("/status/uploadNetworkLog").get(0).body.getString("uuid"));
        } finally {
            agent.destroy();
        }
    }
}
