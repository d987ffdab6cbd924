/*
 * Installs the enterprise apps listed in the enterprise_apps policy JSON one at a time, and
 * manages the ongoing provisioning notification. downloadEnterpriseApps starts an
 * AppProvisionThread. The activity shows a progress dialog that the user cannot cancel. While
 * awaitingInstall is false, onResume parses the policy on a ProvisionJsonParseThread. installApk
 * hands each APK to the system installer, and when the user comes back, onResume calls
 * resumeOrStopInstall. That method checks the last app, advances currentIndex and starts an
 * AppVersionChecker for the next entry. Past the last entry, the notification is cleared only if
 * every listed package is at its expected version, and the activity finishes.
 */
package com.ixrotix.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.StringIds;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;
import ixrotix.util.ThemeResource;
import ixrotix.util.ThemeResources;
import ixrotix.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;

public class AppProvisionActivity extends Activity {
    static String LOG_TAG = "AppProvisionActivity";
    static Thread installThread = null;

    /**
     * These values are shared across instances. themeIconResId holds the theme's status icon found
     * by isThemePackageInstalled, and themeInstalled, null until the first check, caches that
     * result for the life of the process.
     */
    private static int themeIconResId = -1;
    private static Boolean themeInstalled = null;

    boolean awaitingInstall = false;
    ProgressDialog progressDialog = null;
    JSONArray enterpriseApps = null;
    /**
     * -1 means no app has been tried yet. resumeOrStopInstall increments before indexing, so the
     * first app is index 0, and a pass that ends with apps missing resets it to -1.
     */
    private int currentIndex = -1;
    
    /**
     * Computes the answer once and then returns the cached value. It is true only when
     * ThemeResources.isFeatureDisabled holds and the theme supplies a positive drawable id, which
     * is kept in themeIconResId. An exception or any other outcome caches false.
     */
    private static boolean isThemePackageInstalled(Context context) {
        if(themeInstalled != null){
        	EtpLog.info(LOG_TAG, "isThemePackageInstalled a"+themeInstalled);
        	return themeInstalled;
        }
        
        try {
        	if(ThemeResources.isFeatureDisabled(context)){
            	themeIconResId = ThemeResources.findDrawableResource(context, ThemeResource.common_ic_stat_update_divide_mode);
                if (themeIconResId > 0) {
                    themeInstalled = true;
                	EtpLog.info(LOG_TAG, "isThemePackageInstalled b"+themeInstalled);
                    return true;
                }
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    	EtpLog.info(LOG_TAG, "isThemePackageInstalled b"+themeInstalled);
        themeInstalled = false;
        return false;
    }
    
    /**
     * Does nothing when the policy is absent. Otherwise it makes the ixrotix_apps folder under the
     * storage root world readable and passes the JSON, the root and the context to a new
     * AppProvisionThread.
     */
    public static void downloadEnterpriseApps(Context context) {
        // download & install enterprise apps if enterprise apps config exists
        String json = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.enterprise_apps");
        if (json != null) {
	        String storageRoot = Utils.getStorageRoot(context);
            Utils.makeWorldReadable(storageRoot + "/ixrotix_apps/");
            (new AppProvisionThread(json, storageRoot, context)).start();
        }
    }

    /**
     * Removes the provisioning notification through the same path that showInstallNotification
     * posts it with: NotificationHelper when the theme is present, the plain NotificationManager
     * otherwise, both under the id StringIds.appProvisionNotification.
     */
    public static void refreshInstallNotification(Context context) {
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(isThemePackageInstalled(context)){
            NotificationHelper.cancelNotification(context, "", StringIds.appProvisionNotification);
        }else{
            service.cancel(StringIds.appProvisionNotification);
        }
    }

    static void showInstallNotification(Context context) {
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int iconResId = DrawableIds.appProvisionNotificationIcon;
        // With the theme present, the theme's status icon replaces the default icon.
        if(isThemePackageInstalled(context)) {
            iconResId = themeIconResId;
        }

        // create notification
        Notification notification = new Notification(iconResId, context.getString(StringIds.appProvisionNotificationTitle), System.currentTimeMillis());
        // NO_CLEAR and ONGOING_EVENT keep the notification in place until
        // refreshInstallNotification removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // create pending intent to start appProv
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, AppProvisionActivity.class);
        // A tap opens this activity, and its onResume starts parsing the policy again.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        if(isThemePackageInstalled(context)) {
            // set latest event info
            notification.setLatestEventInfo(NotificationHelper.createThemeContext(context), context.getString(StringIds.appProvisionNotificationTitle), context.getString(StringIds.appProvisionNotificationText), pIntent);
            // notify
            NotificationHelper.postNotification(context, "",
                    StringIds.appProvisionNotification, notification);
        }else{

            // set latest event info
            notification.setLatestEventInfo(context, context.getString(StringIds.appProvisionNotificationTitle), context.getString(StringIds.appProvisionNotificationText), pIntent);
            // notify
            service.notify(StringIds.appProvisionNotification, notification);
        }
    }

	/**
	 * Streams the file through SHA-256 in 8 KB chunks and returns the digest as hex from
	 * StringUtil.toHex. A missing algorithm, a missing file or a read error is printed, and the
	 * method returns the initial empty string.
	 */
	public static String computeSha256(String strAbsolutePath) {
		String strSHA256 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			File f = new File(strAbsolutePath);
			InputStream is = new FileInputStream(f);
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] bResult = digest.digest();
			strSHA256 = StringUtil.toHex(bResult);
			EtpLog.verbose(LOG_TAG, strAbsolutePath + " SHA256sum: " + strSHA256);
			is.close();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strSHA256;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the policy there is nothing to install, so the activity closes before showing
        // any UI.
        if(PolicyStore.getPolicy(this, "com.ixrotix.app.launcher.policy.enterprise_apps") == null){
            finish();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(StringIds.appProvisionProgressTitle));
        progressDialog.setMessage(getString(StringIds.appProvisionProgressMessage));
        // The user cannot dismiss the dialog; only onResume, after a full successful pass, or
        // resumeOrStopInstall, when an install did not take, dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(awaitingInstall){
    	    // This branch runs after the last app. On success it clears the notification, stores
    	    // the pending flag as the string false and dismisses the progress dialog; otherwise
    	    // currentIndex goes back to -1. The activity finishes either way.
    	    if(currentIndex >= enterpriseApps.length()){ // is the last app
    	    	EtpLog.info(LOG_TAG, "mPreviousIndex >= json_array.length()");
                if(allEnterpriseAppsInstalled()) {
                    try {
                        refreshInstallNotification(this);
                        // All enterprise app installed!
                        SettingsStore.put(this, SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_pending_enterprise_app",
                                String.valueOf(false));
                        progressDialog.dismiss();
                    } catch (Exception ex) {}
                } else {
                    currentIndex = -1;
                }
    	        finish();
    	    }else {
    	    	// The list is not finished yet: check the app at currentIndex and move on to the
    	    	// next one.
    	    	resumeOrStopInstall(false);
    	    }
    	}else{
    	    // When no installer is pending, the policy is parsed again off the main thread.
    	    String json = PolicyStore.getPolicy(this, "com.ixrotix.app.launcher.policy.enterprise_apps");
    	    (new ProvisionJsonParseThread(this, json)).start();
    	}
    }
    
    /**
     * Returns true only if every listed package is installed with exactly its version_code. A
     * missing package or a different version returns false at once. An entry whose JSON cannot be
     * read is skipped without failing the check, and a null or empty list counts as all installed.
     */
    private boolean allEnterpriseAppsInstalled() {
        boolean result = false;
        PackageManager manager = getPackageManager();
        if (enterpriseApps != null) {
            for (int i = 0; i < enterpriseApps.length(); i ++) {
                try {
                    String expectPkg = enterpriseApps.getJSONObject(i).getString("package_name");
                    PackageInfo info = null;
                    try {
                        info = manager.getPackageInfo(expectPkg, PackageManager.GET_META_DATA);
                        if (info.versionCode != enterpriseApps.getJSONObject(i).getInt("version_code")) {
                            EtpLog.debug(LOG_TAG, "checkAllEnterpriseAppsInstalled: false");
                            return result;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        EtpLog.debug(LOG_TAG, "checkAllEnterpriseAppsInstalled: false");
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        EtpLog.debug(LOG_TAG, "checkAllEnterpriseAppsInstalled: true");
        return true;
    }
    
    void resumeOrStopInstall(boolean justInstalled) {
        // justInstalled false means the installer has returned. The entry at currentIndex is
        // checked by package name and exact version_code, and a mismatch only dismisses the
        // progress dialog. The index advances in either case.
        if (!justInstalled) {
            // check if last install succeed
            try {
                String expectPkg = enterpriseApps.getJSONObject(currentIndex).getString("package_name");
                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                boolean installed = false;
                try {
                    info = manager.getPackageInfo(expectPkg, PackageManager.GET_META_DATA);
                    if (info.versionCode == enterpriseApps.getJSONObject(currentIndex).getInt("version_code")) {
                        installed = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (!installed) {
                    // not installed: dismiss the progress dialog
                    EtpLog.info(LOG_TAG, "not installed " + expectPkg + ", resume install");
                    try {
                        this.progressDialog.dismiss();
                    } catch (Exception ex) {}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For example, with three entries, currentIndex 2 becomes 3, which is past the end, so the
        // pass finishes. Starting from -1 it becomes 0, and an AppVersionChecker takes the first
        // entry.
        currentIndex ++;
        if (enterpriseApps == null || currentIndex >= enterpriseApps.length()) {
            if (allEnterpriseAppsInstalled()) {
                // All enterprise app installed!
                EtpLog.info(LOG_TAG, "resumeOrStopInstall finish");
                refreshInstallNotification(this);
            } else {
                // The reset makes a later pass start again from the first entry.
                currentIndex = -1;
            }
            finish();
        } else {
            // install for next app
            AppVersionChecker checker = new AppVersionChecker(this, currentIndex);
            checker.start();
        }
    }

    /**
     * Hands the APK at absolutePath to the package installer through a file URI with the
     * package-archive MIME type, in a new task. It returns false without starting anything when
     * the file does not exist, and true once the intent has been started.
     */
    final boolean installApk(Context appContext, String absolutePath) {
        EtpLog.info(LOG_TAG, "normalInstallComponent");
        boolean result = false;

        File f = new File(absolutePath);
        if (f.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setDataAndType(Uri.parse("file:///" + absolutePath), "application/vnd.android.package-archive");
            appContext.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Starts the enterprise app download in response to a broadcast, without opening the activity.
     */
    public static class UpdateAppProvisionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EtpLog.info(AppProvisionActivity.LOG_TAG, "UpdateAppProvisionReceiver");
            AppProvisionActivity.downloadEnterpriseApps(context);
        }
    }
}
