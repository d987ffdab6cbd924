package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.SettingsSync;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** Policies: fetched from the backend, stored through the policy provider, acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class PolicyJobTest {
    static final String EMAIL = "worker@corp.example";
    final Application app = RuntimeEnvironment.getApplication();
    final byte[] aesKey = "0123456789abcdef".getBytes();
    BackendServer backend;

    @Before
    public void pointAppAtBackend() throws Exception {
        com.ixrotix.service.Workspace.unlock();
        PolicyStore.loadPolicies(app); // a new process: nothing cached from earlier tests
        backend = new BackendServer();
        backend.start();
        backend.pointAppHere();
        backend.registerDevice("dev-1", aesKey);
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_uuid", "dev-1");
        SettingsStore.put(app, SettingsScope.LOCAL, "com.ixrotix.app.etp_device_aes_key",
                Base64.encodeToString(aesKey, Base64.NO_WRAP));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void fetchedPolicyIsStoredAndAcknowledged() throws Exception {
        JSONObject policy = new JSONObject().put("com.ixrotix.app.policy.from", "Server")
                .put("com.ixrotix.app.launcher.policy.passive_wipe_time", "86400000");
        backend.setPolicy(EMAIL, "Default", "Corp", policy);

        assertTrue(SettingsSync.fetchAndApplySettings(app, EMAIL, null, true, "log-1"));

        assertEquals("86400000", PolicyStore.getPolicyWithDefault(app, "com.ixrotix.app.launcher.policy.passive_wipe_time", ""));
        JSONObject ack = backend.received("/policy/activationAckPolicy").get(0).body;
        assertEquals("implemented", ack.getString("status"));
        assertEquals("dev-1", ack.getString("uuid"));

        // the same policy again is not new: it is ignored and acknowledged as such
        assertTrue(SettingsSync.fetchAndApplySettings(app, EMAIL, null, true, "log-2"));
        assertEquals("ignored", backend.received("/policy/activationAckPolicy").get(1).body.getString("status"));
    }

    @Test
    public void deviceWithoutPolicyGetsNone() {
        assertFalse(SettingsSync.fetchAndApplySettings(app, "nobody@corp.example", null, true, "log-1"));
        assertTrue(backend.received("/policy/activationAckPolicy").isEmpty());
    }
}
