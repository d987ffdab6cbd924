package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void unreadMailCountShowsOnTheBadge() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.sendBroadcast(new Intent("com.ixrotix.intent.action.EMAIL_UNREAD_COUNT_CHANGE").putExtra("count", 3));
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) launcher.findViewById(ViewIds.emailUnreadBadge);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void lockHidesTheWorkspaceAndPersonalAppPickerOpens() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        new LoginLogoutHandler().onReceive(launcher, new Intent("com.ixrotix.app.launcher.LOCKED"));
        assertEquals(View.INVISIBLE, launcher.workspace.getVisibility());
        new LoginLogoutHandler().onReceive(launcher, new Intent("com.ixrotix.app.launcher.UNLOCKED"));
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());

        launcher.sendBroadcast(new Intent("com.ixrotix.app.launcher.add_personal_app_shortcut"));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(14, pick.requestCode);
        assertEquals(2, pick.intent.getIntExtra("type", 0));
    }

    @Test
    public void aLauncherOpenedWhileLockedKeepsItsDockHidden() {
        Launcher first = Robolectric.buildActivity(Launcher.class).setup().get();
        new LoginLogoutHandler().onReceive(first, new Intent("com.ixrotix.app.launcher.LOCKED"));
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
            assertEquals(View.GONE, launcher.dock.getVisibility());
        } finally {
            new LoginLogoutHandler().onReceive(first, new Intent("com.ixrotix.app.launcher.UNLOCKED"));
        }
    }

    @Test
    public void otherLaunchersLeavesTheWorkspaceForTheDefaultLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        OtherLaunchers other = Robolectric.buildActivity(OtherLaunchers.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertFalse(Launcher.isLoaded);
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals("com.ixrotix.app.core.LauncherLoader", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("gotoDefaultLauncher", false));
    }
}
