/*
 * Checks on a background thread whether the enterprise app at one index of the activity's list is
 * installed with exactly the listed version code. If it is, the activity is told to resume or stop
 * installing. If not, the APK path is built from the entry's file name under the ixrotix_apps
 * folder of the storage root, accepted only if it resolves inside that folder, and passed to the
 * activity's installer; the progress dialog is dismissed when either check fails.
 */
package com.ixrotix.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ixrotix.util.Utils;
import ixrotix.util.EtpLog;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * <p>Checking if enterprise app is installed.</p>
 */
class AppVersionChecker extends Thread {
    final AppProvisionActivity activity;
    final int index;

    AppVersionChecker(AppProvisionActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        PackageManager pm = activity.getPackageManager();
        // Starts true, so a JSONException during the check leaves the app treated as installed.
        boolean isInstalled = true;
        try {
            PackageInfo info = pm.getPackageInfo(activity.enterpriseApps.getJSONObject(index).getString("package_name"), PackageManager.GET_META_DATA);
            int version = info.versionCode;
            // Any differing version, older or newer, counts as not installed.
            if (version != activity.enterpriseApps.getJSONObject(index).getInt("version_code")) {
                // installed version differs
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            EtpLog.info(AppProvisionActivity.LOG_TAG, "NameNotFoundException");
            e.printStackTrace();
            isInstalled = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isInstalled) {
            activity.resumeOrStopInstall(false);
        } else {
            try {
                // The result is unused. An entry without url throws JSONException here, which
                // skips the install.
                activity.enterpriseApps.getJSONObject(index).getString("url");
                String fileName = activity.enterpriseApps.getJSONObject(index).getString("file_name");
                String appsDir = Utils.getStorageRoot(activity) + "/ixrotix_apps";
                String path = appsDir + "/" + fileName;
                boolean isValidForInstallation = isInsideFolder(appsDir, path)
                        && activity.installApk(activity, path);
                if (!isValidForInstallation) {
                    // Problem with file, dismiss the progress dialog
                    activity.progressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve "../" in file_name first. The added separator rejects the
            // base folder itself and siblings that share its prefix, such as
            // ".../ixrotix_apps2/x.apk".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
