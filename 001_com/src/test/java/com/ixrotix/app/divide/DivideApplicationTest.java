package com.ixrotix.app.divide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.calendar.CalendarPreferenceActivity;
import com.ixrotix.service.Workspace;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application sets up each of the app's processes by the process name it runs in. */
@RunWith(RobolectricTestRunner.class)
public class DivideApplicationTest {
    private final DivideApplication app = (DivideApplication) RuntimeEnvironment.getApplication();

    /** The host starts the application in the named process, as the system would. */
    private void startIn(String process) {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + process, android.os.Process.myPid(), null)));
        app.onCreate();
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void eachProcessGetsItsOwnSetUp() {
        Workspace.activate();

        startIn(":core");
        assertTrue(sent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));

        startIn(":launcher");
        assertNotNull(app.getModel());
        assertNotNull(app.getIconCache());

        startIn(":calendar");
        assertTrue(CalendarPreferenceActivity.getPreferences(app).contains("startView"));

        startIn(":messenger");
        assertSame(app, DivideApplication.getApplication());
    }
}
