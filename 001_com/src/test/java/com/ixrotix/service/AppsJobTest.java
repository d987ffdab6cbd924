package com.ixrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import ixrotix.alert.CoreCommands;
import ixrotix.data.PolicyStore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Enterprise apps: install on the core's command, uninstall of the workspace and of apps no policy allows. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unlockedWorkspace() {
        com.ixrotix.service.Workspace.unlock();
    }

    /** An installed app that shows in the workspace launcher (category ixrotix.intent.category.LAUNCHER). */
    void installWorkspaceApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory("ixrotix.intent.category.LAUNCHER");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void assertUninstallOf(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + packageName, intent.getDataString());
    }

    File sendInstallCommand(String content, String checksum) throws Exception {
        File apk = new File(app.getFilesDir(), "crm.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(content.getBytes());
        }
        CoreCommands.sendCommand(app, CoreCommands.cmdRemoteInstallApk, new JSONObject().put("package_name", "com.example.crm")
                .put("checksum", checksum).put("file_name", "crm.apk").put("storage_path", apk.getParent()).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return apk;
    }

    static String sha256(String content) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content.getBytes())));
    }

    @Test
    public void installCommandHandsTheDownloadedApkToTheInstaller() throws Exception {
        File apk = sendInstallCommand("PK-enterprise-app", sha256("PK-enterprise-app"));

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith(apk.getPath()));
    }

    @Test
    public void installCommandSkipsAnApkWhoseChecksumDiffers() throws Exception {
        sendInstallCommand("PK-altered-app", sha256("PK-enterprise-app"));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uninstallRemovesTheOtherWorkspaceAppsAndThenItself() {
        installWorkspaceApp("com.example.crm");
        Activity uninstall = Robolectric.buildActivity(EtpAppsManager.UninstallAppsActivity.class).setup().get();
        // the latest start comes first: the workspace itself goes last
        assertUninstallOf(app.getPackageName(), shadowOf(uninstall).getNextStartedActivity());
        assertUninstallOf("com.example.crm", shadowOf(uninstall).getNextStartedActivity());
    }

    @Test
    public void remoteUninstallKeepsTheAppsThePolicyNamesAndRemovesTheOthers() throws Exception {
        ContentValues policy = new ContentValues();
        policy.put("name", "com.ixrotix.app.launcher.policy.enterprise_apps");
        policy.put("value", "[{\"package_name\":\"com.example.crm\"}]");
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri).withValues(policy).build());
        app.getContentResolver().applyBatch("ixrotix.provider.policy", batch);
        PolicyStore.loadPolicies(app); // as each process does on POLICY_UPDATED
        installWorkspaceApp("com.example.crm");
        installWorkspaceApp("com.example.game");

        Activity remote = Robolectric.buildActivity(EtpAppsManager.RemoteUninstallAppActivity.class).setup().get();
        assertUninstallOf("com.example.game", shadowOf(remote).getNextStartedActivity());
    }
}
