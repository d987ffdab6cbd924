package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import ixrotix.alert.CoreCommands;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.backend.BackendServer;

/** The agent: keeps the link to the backend and acts on the commands it fetches. */
@RunWith(RobolectricTestRunner.class)
public class AgentJobTest {
    final Application app = RuntimeEnvironment.getApplication();
    BackendServer backend;
    ServiceController<EtpAgentService> agent;

    @Before
    public void registeredDevice() throws Exception {
        com.ixrotix.service.Workspace.unlock();
        backend = new BackendServer();
        backend.start();
        backend.pointAppHere();
        byte[] key = "0123456789abcdef".getBytes();
        backend.registerDevice("dev-1", key);
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_uuid", "dev-1");
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", "worker@corp.example");
        SettingsStore.put(app, SettingsScope.LOCAL, "com.ixrotix.app.etp_device_aes_key", Base64.encodeToString(key, Base64.NO_WRAP));
    }

    @After
    public void stop() {
        if (agent != null) agent.destroy();
        backend.stop();
    }

    static boolean sent(Application app, String action, String command) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && (command == null || command.equals(i.getStringExtra("command")))) return true;
        }
        return false;
    }

    static void waitFor(Application app, String action, String command) throws InterruptedException {
        for (int i = 0; i < 200 && !sent(app, action, command); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(action + " " + command + " not sent", sent(app, action, command));
    }

    @Test
    public void linkComesUpAndFetchedCommandsReachTheCore() throws Exception {
        backend.queueCommand("dev-1", CoreCommands.cmdRemoteUninstallApk, "com.example.retired");
        agent = Robolectric.buildService(EtpAgentService.class, new Intent("com.ixrotix.service.INIT_XMPP")).create().startCommand(0, 1);

        waitFor(app, "ixrotix.mdm.connected", null);
        waitFor(app, "com.ixrotix.intent.action.ETP_CORE_COMMAND", CoreCommands.cmdRemoteUninstallApk);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals("com.ixrotix.intent.action.ETP_CORE_COMMAND")) assertEquals(app.getPackageName(), sent.getPackage());
        }
        IEtpAgentService binder = EtpAgentServiceStub.asInterface(agent.get().onBind(new Intent("com.ixrotix.service.IEtpAgentService")));
        assertTrue(binder.isConnected());
        assertEquals("worker@corp.example", binder.getConfiguredEmail());
        assertFalse(binder.isActivated());
    }

    @Test
    public void retiredDeviceLosesTheLinkAndStartsThePassiveWipeClock() throws Exception {
        agent = Robolectric.buildService(EtpAgentService.class, new Intent("com.ixrotix.service.INIT_XMPP")).create().startCommand(0, 1);
        waitFor(app, "ixrotix.mdm.connected", null);

        backend.retireDevice("dev-1");
        MdmConnection.fetchCommands(agent.get());
        waitFor(app, "ixrotix.mdm.disconnected", null);
        assertFalse(MdmConnection.isDeviceValid());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("-1", SettingsStore.getString(app, "com.ixrotix.app.launcher.etp_mdm_last_disconnected_time", "-1"));
        boolean wipeAlarmSet = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            wipeAlarmSet |= alarm.type == AlarmManager.RTC_WAKEUP && fired != null
                    && "com.ixrotix.intent.action.ETP_CORE_COMMAND".equals(fired.getAction())
                    && CoreCommands.cmdWipeEtp.equals(fired.getStringExtra("command")) && app.getPackageName().equals(fired.getPackage());
        }
        assertTrue("passive wipe alarm set", wipeAlarmSet);
    }
}
