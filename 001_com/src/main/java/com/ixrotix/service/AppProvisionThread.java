/*
 * Works through a JSON list of apps to provision and decides for each one whether it must be
 * installed and whether its APK must be fetched again. An app needs installing when it is absent
 * or its version code differs. Its file is downloaded when it is missing or its SHA-256 does not
 * match the checksum. After the loop, a fresh download hands off to
 * AppProvisionActivity.downloadEnterpriseApps. Otherwise pending apps are sent as remote install
 * commands or announced by notification. When nothing is pending, the pending flag is cleared.
 * AppProvisionActivity.installThread marks a run in progress.
 */
package com.ixrotix.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ixrotix.alert.CoreCommands;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;
import ixrotix.util.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppProvisionThread extends Thread {
    /**
     * Raw JSON array text that is parsed only when the thread runs, so a malformed value surfaces
     * there as a JSONException.
     */
    final String appsJson;
    final String storageDir;
    final Context context;


    AppProvisionThread(String appsJson, String storageDir, Context context) {
        this.appsJson = appsJson;
        this.storageDir = storageDir;
        this.context = context;
    }

    @Override
    public void run() {
        // Disallow multiple instances of this thread
        if (AppProvisionActivity.installThread != null) return;
        // Reset to null after the loop or after a caught JSONException, so a later thread can
        // start.
        AppProvisionActivity.installThread = this;
        EtpLog.info(AppProvisionActivity.LOG_TAG, "before try");
        try {
            // Collects every app that needs installing, whether or not its file had to be
            // downloaded, for the remote install commands after the loop.
            JSONArray downloadedApps = new JSONArray();
            JSONArray apps = new JSONArray(appsJson);

            boolean newDownload = false;
            boolean anyPending = false;

            for (int i = 0; i < apps.length(); i++) {
                EtpLog.info(AppProvisionActivity.LOG_TAG, "in loop");
                JSONObject app = apps.getJSONObject(i);
                String url = app.getString("url");
                String packageName = app.getString("package_name");
                int version = app.getInt("version_code");
                String checksum = app.getString("checksum");
                String fileName = app.getString("file_name");
                // The download and permission steps below use the same storageDir, apps subfolder
                // and file name layout.
                String filePath = storageDir + "/ixrotix_apps/" + fileName;
                // Skips entries whose file name would resolve outside the apps folder, for example
                // a name with parent-directory segments.
                if (!isInsideAppsFolder(storageDir, fileName)) {
                    EtpLog.info(AppProvisionActivity.LOG_TAG, "invalid file name for " + packageName);
                    continue;
                }

                boolean needDownload = false;
                boolean fileDownload = false;

                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    // Any mismatch counts, so an installed version code of 12 against a listed 10
                    // also triggers a reinstall.
                    if (pi.versionCode != version) {
                        // new version
                        needDownload = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // app not installed
                    EtpLog.info(AppProvisionActivity.LOG_TAG, "NameNotFoundException");
                    e.printStackTrace();
                    needDownload = true;
                }

                if (needDownload) {
                    // The launcher's pending flag is set as soon as one app needs installing. It
                    // is written back to false only when a whole run finds nothing pending.
                    SettingsStore.put(context, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_pending_enterprise_app", String.valueOf(true));
                    anyPending = true;
                    downloadedApps.put(app);
                    // File exists?
                    File file = new File(filePath);
                    // Because of short-circuit evaluation, the hash is computed only when the file
                    // exists.
                    if (!file.exists() || !AppProvisionActivity.computeSha256(filePath).equals(checksum)) {
                        // No file or bad hash
                        newDownload = true;
                        fileDownload = true;
                    }
                }
                if (fileDownload) {
                    EtpLog.info(AppProvisionActivity.LOG_TAG, "needDownload == true");
                    // A failed download is only logged. newDownload is already true, so the
                    // hand-off to downloadEnterpriseApps still happens.
                    boolean isFinished =  HttpUtil.downloadFile(context, url, fileName, storageDir);
                    if (isFinished) {
                        EtpLog.info(AppProvisionActivity.LOG_TAG, "download finish good");
                        Utils.makeWorldReadable(storageDir + "/ixrotix_apps/" + fileName);
                    } else {
                        EtpLog.info(AppProvisionActivity.LOG_TAG, "download finish bad");
                    }
                } else {
                    EtpLog.info(AppProvisionActivity.LOG_TAG, "needDownload == false");
                    EtpLog.info(AppProvisionActivity.LOG_TAG, packageName + " " + version);
                }
            }
            EtpLog.info(AppProvisionActivity.LOG_TAG, "app provision download finished");
            // Any app whose file was fetched in this run sends control to downloadEnterpriseApps
            // instead of the install step.
            if (newDownload) {
                EtpLog.info(AppProvisionActivity.LOG_TAG, "newDownload == true");
                AppProvisionActivity.downloadEnterpriseApps(context);
            } else {
                EtpLog.info(AppProvisionActivity.LOG_TAG, "newDownload == false");
                if (anyPending) {
                    // Only a system component sends install commands. Otherwise the user is shown
                    // a notification to install.
                    if (EtpCoreUtil.isSystemComponent(context)) {
                        for (int j = 0; j < downloadedApps.length(); j++) {
                            JSONObject app = downloadedApps.getJSONObject(j);
                            if (EtpCoreUtil.isSystemComponent(context)) {
                                // Adds the folder path to the app's JSON, which then serves as the
                                // command payload together with its file_name.
                                app.put("storage_path", storageDir + "/ixrotix_apps/");
                                CoreCommands.sendCommand(context, CoreCommands.cmdRemoteInstallApk, app.toString());
                            }
                        }
                    }
                    else AppProvisionActivity.showInstallNotification(context);
                } else {
                    SettingsStore.put(context, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_pending_enterprise_app", String.valueOf(false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppProvisionActivity.installThread = null;
    }

    /**
     * Canonical paths resolve parent segments, so a name like "../x.apk" lands beside the folder
     * and fails the prefix check. The appended separator also rejects a sibling folder whose name
     * only starts with the same text. An IOException counts as outside.
     */
    private static boolean isInsideAppsFolder(String storageDir, String fileName) {
        try {
            File base = new File(storageDir + "/ixrotix_apps/").getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
