package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key backup request reaches the agent service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keyBackupRequestStartsTheAgentThread() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.ixrotix.intent.action.START_KEYBACKUP_THREAD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ixrotix.intent.action.START_KEYBACKUP_THREAD", shadowOf(app).getNextStartedService().getAction());
    }
}
