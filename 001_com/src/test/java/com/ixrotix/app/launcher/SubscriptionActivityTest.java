package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void paidPlanFromTheBackendIsShown() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            ServiceSettings.apiBaseHost = backend.host();
            ServerUrls.refreshUrls();
            SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", "user@example.com");
            WorkHoursTest.awaitSetting(app, "com.ixrotix.app.launcher.etp_account_email", "user@example.com");
            backend.setSubscription("user@example.com", "divide_pro", 0, System.currentTimeMillis() / 1000 + 30L * 24 * 3600);

            SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
            for (int i = 0; i < 100 && activity.findViewById(ViewIds.planText) == null && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView plan = (TextView) activity.findViewById(ViewIds.planText);
            assertEquals(app.getString(StringIds.planName), plan.getText().toString());
            assertTrue(((TextView) activity.findViewById(ViewIds.emailText)).getText().toString().contains("user@example.com"));
            assertEquals(View.GONE, activity.findViewById(ViewIds.actionButton).getVisibility());
        } finally {
            backend.stop();
        }
    }
}
