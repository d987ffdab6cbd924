package com.ixrotix.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installedAndRemovedAppsReachTheAllAppsList() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        SettingsStore.put(app, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.launcher.whitelistfromservice", "com\\.example\\.notes");
        WorkHoursTest.awaitSetting(app, "com.ixrotix.app.etpsettings.launcher.whitelistfromservice", "com\\.example\\.notes");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int before = launcher.allApps.apps.size();

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.example.notes.Main";
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.notes";
        info.activityInfo.nonLocalizedLabel = "Notes";
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.notes", "com.example.notes.Main"), filter);

        launcher.model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, launcher.allApps.apps.size());

        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        launcher.model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, launcher.allApps.apps.size());
        assertFalse(launcher.isDrawerOpen());
    }
}
