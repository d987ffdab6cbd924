package com.ixrotix.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;


import com.ixrotix.app.core.UninstallReceiver;
import com.ixrotix.service.EtpAppsManager;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EtpSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unlockSettings() {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
    }

    @Test
    public void timeoutsAboveThePolicyMaximumAreDroppedAndTheValueClamped() throws Exception {
        ContentValues max = new ContentValues();
        max.put("name", "com.ixrotix.app.launcher.policy.maximum_time_to_lock");
        max.put("value", "300000");
        app.getContentResolver().insert(PolicyStore.policyUri, max);
        PolicyStore.loadPolicies(app);

        EtpSettingsActivity screen = Robolectric.buildActivity(EtpSettingsActivity$ScreenLockSettings.class).setup().get();
        ListPreference launcherTimeout = (ListPreference) screen.findPreference("launcher_timeout");
        assertEquals(4, launcherTimeout.getEntryValues().length);
        String stored = null;
        for (int i = 0; i < 50 && !"300000".equals(stored); i++, Thread.sleep(100)) {
            stored = SettingsStore.getString(app, "com.ixrotix.app.etpsettings.launcher.launchertimeout", null);
        }
        assertEquals("300000", stored);
    }

    @Test
    public void wipeDataAsksFirstThenStartsTheWipe() {
        EtpSettingsActivity general = Robolectric.buildActivity(EtpSettingsActivity$GeneralSettings.class).setup().get();
        Preference wipe = general.findPreference("wipe_etp_data");
        shadowOf(general.getApplication()).clearStartedServices();
        general.onPreferenceTreeClick(general.getPreferenceScreen(), wipe);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(general).getNextStartedService();
        assertEquals("com.ixrotix.app.core.WipeEtpDataService", service.getComponent().getClassName());
        assertEquals(70, service.getIntExtra("wipeErrorCode", 0));
    }

    /** Uninstall in the general settings reaches the uninstall screen through the uninstall request. */
    @Test
    public void uninstallReachesTheUninstallScreen() throws Exception {
        EtpSettingsActivity general = Robolectric.buildActivity(EtpSettingsActivity$GeneralSettings.class).setup().get();
        general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("uninstall_etp"));
        Intent request = shadowOf(general).getNextStartedActivity();
        assertNotNull(app.getPackageManager().getActivityInfo(request.getComponent(), 0)); // declared in the manifest
        UninstallReceiver.RequestUninstallActivity requested = Robolectric.buildActivity(UninstallReceiver.RequestUninstallActivity.class, request).setup().get();
        assertEquals(EtpAppsManager.UninstallAppsActivity.class.getName(), shadowOf(requested).getNextStartedActivity().getComponent().getClassName());
        assertTrue(requested.isFinishing());
    }
}
