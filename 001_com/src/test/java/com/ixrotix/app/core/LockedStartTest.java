package com.ixrotix.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;

import com.ixrotix.app.core.screenlock.ScreenLock;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockedStartTest {

    /** A start of an activated workspace whose key is not in memory shows the lock and posts the status notification. */
    @Test
    public void lockedStartShowsTheLockAndPostsTheStatusNotification() throws Exception {
        com.ixrotix.service.Workspace.activate();
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setScreenlockType("pin");
        EtpCoreService.clearCachedState(); // a restart: the key is no longer in memory
        // the default-apps step was done: this app is the home and call-log default
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, "com.ixrotix.app.core.HomeButton"));
        IntentFilter calls = new IntentFilter(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_TYPE);
        app.getPackageManager().addPreferredActivity(calls, IntentFilter.MATCH_CATEGORY_TYPE, null,
                new ComponentName(app, "com.ixrotix.app.core.CalllogLoader"));

        LauncherLoader loader = Robolectric.buildActivity(LauncherLoader.class, new Intent(Intent.ACTION_MAIN).putExtra("gotoEtpLauncher", true)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ScreenLock.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        boolean reachesAReceiver = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            reachesAReceiver |= sent.getComponent() != null && !app.getPackageManager().queryBroadcastReceivers(sent, 0).isEmpty();
        }
        assertTrue(reachesAReceiver); // the boot receiver that posts the status notification
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification("NotificationHandler", 1);
        assertNotNull(posted);
    }
}
