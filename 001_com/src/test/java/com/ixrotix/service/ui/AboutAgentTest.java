package com.ixrotix.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.service.EtpAgentService;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The about screen binds the agent and shows its account and link state. */
@RunWith(RobolectricTestRunner.class)
public class AboutAgentTest {

    @Test
    public void aboutScreenShowsTheAgentsAccountAndLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ixrotix.service.Workspace.unlock();
        SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", "worker@corp.example");
        ServiceController<EtpAgentService> agent = Robolectric.buildService(EtpAgentService.class).create();
        try {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EtpAgentService.class),
                    agent.get().onBind(new Intent("com.ixrotix.service.IEtpAgentService")));

            shadowOf(app).clearStartedServices();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("com.ixrotix.service.IEtpAgentService", shadowOf(app).getNextStartedService().getAction());
            assertEquals("worker@corp.example", about.emailText.getText().toString());
            assertEquals(app.getString(StringIds.disconnected), about.connectionStatus.getText().toString());
            assertFalse(about.service.isActivated());
        } finally {
            agent.destroy();
        }
    }
}
