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

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.Utils;

import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.service.EtpAppsManager;

import java.io.File;

import stubs.backend.BackendServer;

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

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Back up uploads the user's settings; restore brings the uploaded value back. */
    @Test
    public void settingsAreBackedUpAndRestoredThroughTheBackend() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            SettingsStore.put(app, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_account_email", "worker@corp.example");
            String key = "com.ixrotix.app.etpsettings.switcher.doubleclickswitch";
            SettingsStore.put(app, SettingsScope.GLOBAL, key, "false");
            EtpSettingsActivity general = Robolectric.buildActivity(EtpSettingsActivity$GeneralSettings.class).setup().get();
            waitFor(() -> "false".equals(SettingsStore.getString(app, key, null)));

            general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("backup_settings_key"));
            waitFor(() -> backend.received("/activation/save_user_preference").stream()
                    .anyMatch(upload -> upload.body.optString("settings").contains(key)));

            SettingsStore.put(app, SettingsScope.GLOBAL, key, "true");
            general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("restore_settings_key"));
            waitFor(() -> "false".equals(SettingsStore.getString(app, key, null)));
        } finally {
            backend.stop();
        }
    }

    /** With automatic download on, check for updates asks the backend and downloads the app it offers. */
    @Test
    public void checkForUpdatesDownloadsTheOfferedApp() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            backend.pointAppHere();
            backend.publishApp("com.ixrotix.example.work", "work.apk", "apk bytes".getBytes());
            // the host's storage: free space on the storage root (its StatFs answers 0 otherwise)
            org.robolectric.shadows.ShadowStatFs.registerStats(Utils.getStorageRoot(app), 100000, 100000, 100000);
            EtpSettingsActivity general = Robolectric.buildActivity(EtpSettingsActivity$GeneralSettings.class).setup().get();
            android.preference.CheckBoxPreference auto =
                    (android.preference.CheckBoxPreference) general.findPreference("button_auto_download_update_key");
            auto.setChecked(true);
            general.onPreferenceTreeClick(general.getPreferenceScreen(), auto);
            general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("check_update_key"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent update = shadowOf(app).getNextStartedActivity();
            assertEquals(UpdateApps.class.getName(), update.getComponent().getClassName());

            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(UpdateApps.class, update).setup();
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            // the host runs the download service that the screen started
            Intent download = shadowOf(app).getNextStartedService();
            Robolectric.buildService(EtpAppsManager.backgroundDownloader.class, download).create().startCommand(0, 1);
            File apps = new File(Utils.getStorageRoot(app) + "/ixrotix_apps/");
            waitFor(() -> apps.list() != null && apps.list().length > 0);
        } finally {
            backend.stop();
        }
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
