package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core service: the database key and the lock state, and its start once a key is known. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceJobTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unlockedWorkspace() {
        com.ixrotix.service.Workspace.unlock();
    }

    @After
    public void forgetKeys() {
        EtpCoreService.clearCachedState();
    }

    static String lastAction(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void boundCoreServiceHoldsTheKeyAndTheLockState() throws Exception {
        IEtpCoreService core = EtpCoreServiceStub.asInterface(Robolectric.buildService(EtpCoreService.class).create().get()
                .onBind(new Intent("com.ixrotix.service.IEtpCoreService")));
        core.setKey("c0ffee");
        assertEquals("c0ffee", core.getKey());

        core.setEtpMode(true);
        assertTrue(core.isEtpMode());
        assertEquals("com.ixrotix.app.launcher.UNLOCKED", lastAction(app));
        core.setEtpMode(false);
        assertFalse(core.isEtpMode());
        assertEquals("com.ixrotix.app.launcher.LOCKED", lastAction(app));

        core.setEtpMode(true);
        core.resetAll();
        assertFalse(core.isEtpMode());
    }

    @Test
    public void coreServiceRunsInTheForegroundWithAnIcon() {
        EtpCoreService service = Robolectric.buildService(EtpCoreService.class).create().get();
        // the platform rejects a foreground notification without a small icon
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
    }

    @Test
    public void appStartsAndBindsTheCoreServiceOnceAKeyIsKnown() {
        EtpCoreService.setDatabaseKey("c0ffee");
        shadowOf(app).clearStartedServices();
        EtpCoreService.startAndBindCoreService(app, true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.ixrotix.service.IEtpCoreService", started.getAction());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
