/*
 * Applies a device policy, received as a flat JSON map of string keys to string values, and
 * records it in the policy content provider. applyPolicy compares each known key with the value
 * already stored. It acts only where the key is present or changed: it sets lock and wipe limits,
 * downloads the wallpaper and icons, queues Wi-Fi and enterprise-app tasks, enables or disables
 * app components and sends broadcasts. It then writes every key as one batch.
 * processPolicyResponse is the entry for a server response: it routes Exchange policies to a plain
 * delete, applies new policies, records their names, and then either posts an encrypted
 * acknowledgement or broadcasts a compliance result. Exchange values are kept as "_eas_"-prefixed
 * rows by backupExchangePolicies and copied back by restoreExchangePolicies when a policy is
 * marked "Mixed".
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Base64;

import com.ixrotix.policy.Policy;
import com.ixrotix.policy.PolicyExecutor;
import com.ixrotix.service.account.DeviceIdentity;
import com.ixrotix.service.config.ServerUrls;

import ixrotix.ServiceNames;
import ixrotix.common.TaskQueue;
import ixrotix.alert.WarnAlertState;
import ixrotix.alert.ToggleMode;
import ixrotix.data.PolicyNameColumns;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AlertDialogUtil;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;
import ixrotix.util.PushFiles;
import ixrotix.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only mutable state is policyStatus, shared by every caller in the
 * process.
 */
public class PolicyApplier {
    /**
     * Rows in this table are name/value string pairs; the "ixrotix.provider.policy" authority
     * passed to applyBatch below is the authority of this URI.
     */
    public static final Uri policyUri = Uri.parse("content://ixrotix.provider.policy");
    /**
     * Holds the outcome of the latest processPolicyResponse call: "error", "acknowledged" or
     * "cancelled".
     */
    public static String policyStatus = "error";

	/**
	 * Order matters here: every "changed?" check reads the stored value through PolicyStore
	 * before the batch insert near the end overwrites it, so moving that insert earlier would make
	 * every comparison see the new value and skip wallpaper, icon, wipe-count and enterprise-app
	 * updates.
	 */
	public static void applyPolicy(Context context, JSONObject json, boolean fromServer) {
		EtpLog.info("PolicySetImpl", "Implementing the new policy");
		
		// maximum_time_to_lock
		String temp = null;
		// getString throws when the key is missing, so a null temp after this block is the only
		// sign that the policy omits the setting.
		try {
			temp = json.getString("com.ixrotix.app.launcher.policy.maximum_time_to_lock");
		} catch (JSONException e) {
			EtpLog.info("PolicySetImpl", "no max time to lock policy");
		}
		if (temp != null) {
			EtpLog.info("PolicySetImpl", "Original newMaxTimeToLock: " + temp);
			// parseInt is not guarded, so a non-numeric value throws NumberFormatException out of
			// applyPolicy before any later step runs.
			int newMaxTimeToLock = Integer.parseInt(temp);
			// Only negative values are replaced; zero passes through. For example "-5" becomes
			// 3600000.
			if (newMaxTimeToLock < 0) {
				EtpLog.info("PolicySetImpl","Illegal newMaxTimeToLock: " + newMaxTimeToLock + ", fixing it to: "	+ 3600000);
				newMaxTimeToLock = 3600000;
				try {
                    // The replacement is written back into json because the final batch stores
                    // json's values, so the stored row reads "3600000" rather than the negative
                    // input.
                    json.put("com.ixrotix.app.launcher.policy.maximum_time_to_lock", String.valueOf(newMaxTimeToLock));
                } catch (JSONException e) {
                    // should not happen
                    e.printStackTrace();
                }
			}
			EtpCoreUtil.storeDbKey(context, String.valueOf(newMaxTimeToLock));
		} else {
			EtpLog.info("PolicySetImpl", "no max time to lock policy");
		}

		// maximum_failed_password_for_wipe
		temp = null;
		try {
			temp = json.getString("com.ixrotix.app.launcher.policy.maximum_failed_password_for_wipe");
		} catch (JSONException e) {
			EtpLog.info("PolicySetImpl", "no max pw policy");
		}
		// The comparison is textual, so "05" and "5" count as a change, and a null stored value
		// (no earlier policy) always counts as a change.
		String currentMaxPasswordForWipe = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.maximum_failed_password_for_wipe");
        if (temp != null
                && (currentMaxPasswordForWipe == null || !temp
                        .equals(currentMaxPasswordForWipe))) {
			// parseInt is unguarded here too, so a non-numeric threshold ends applyPolicy with an
			// exception.
			EtpCoreUtil.setMaxScreenLockFailures(context,
					Integer.parseInt(temp));
		}

		// wallpaper
		temp = null;
		try {
			temp = json.getString("com.ixrotix.app.launcher.policy.wallpaper");
		} catch (JSONException e) {
			EtpLog.info("PolicySetImpl", "no wallpaper policy");
		}
		String currentWallpaper = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.wallpaper");
		EtpLog.info("PolicySetImpl", "currentWallpaper: " + currentWallpaper);
		EtpLog.info("PolicySetImpl", "newWallpaper: " + temp);
		// A download is started only for a new or different URL. Re-sending the same wallpaper URL
		// does nothing.
		if (temp != null && (currentWallpaper == null || !temp.equals(currentWallpaper))) {
			// PushFiles receives a one-key object {"url": value}; the icon step below builds the
			// same shape.
			JSONObject wallpaperJson = new JSONObject();
			try {
				wallpaperJson.put("url", temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PushFiles.updateWallpaper(context, wallpaperJson);
		}

        // icons
        temp = null;
        try {
            temp = json.getString("com.ixrotix.app.launcher.policy.icons");
        } catch (JSONException e) {
            EtpLog.info("PolicySetImpl", "no icon policy");
        }
        // The currentWallpaper variable is reused to hold the stored icon value; the wallpaper
        // value is no longer needed here.
        currentWallpaper = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.icons");
        if (temp != null && (currentWallpaper == null || !temp.equals(currentWallpaper))) {
            JSONObject iconJSON = new JSONObject();
            try {
                iconJSON.put("url", temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PushFiles.updateIcons(context, iconJSON);
        }

		// Network Statistics Upload Interval
		temp = null;
		// Only a flag is set here; the reset broadcast is sent at the very end, after the batch
		// has stored the new interval.
		boolean newNetstatUploadInterval = false;
		try {
			temp = json.getString("com.ixrotix.app.launcher.policy.netstat_upload_interval");
		} catch (JSONException e) {
			EtpLog.info("PolicySetImpl", "no upload interval policy");
		}
		String currentNetstatUploadInterval = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.netstat_upload_interval");
		if (temp != null && (currentNetstatUploadInterval == null || !temp.equals(currentNetstatUploadInterval))) {
			newNetstatUploadInterval = true;
		}

        // enable_sim_removal_wipe
        boolean isEnableSimRemovalWipe = false;
        // A missing key leaves the SIM-wipe setting untouched. If the key is present, only the
        // exact string "true" enables it, so "TRUE" or "1" disable it.
        if (json.has("com.ixrotix.app.launcher.policy.enable_sim_removal_wipe")) {
            try {
                temp = json.getString("com.ixrotix.app.launcher.policy.enable_sim_removal_wipe");
                isEnableSimRemovalWipe = temp.equals("true");
            } catch (JSONException e) {
                EtpLog.info("PolicySetImpl", "no noSimWipe policy");
            }
            EtpCoreUtil.setSimWipePolicy(context, isEnableSimRemovalWipe);
        }

        // wifi configs
        if (json.has("com.ixrotix.app.policy.wifi_config")) {
            try {
                JSONArray incomingPushUpdate = json.getJSONArray("com.ixrotix.app.policy.wifi_config");
                // Only element 0 is checked for a non-empty SSID, but the whole array text is
                // queued. An empty array makes get(0) throw, and the catch below then skips
                // queuing.
                JSONObject newWifiConfig = (JSONObject) incomingPushUpdate.get(0);
                String savedWifiJSON = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.policy.wifi_config", null);
                // Change detection compares the stored text with the array's toString, so any
                // difference in key order or formatting counts as a change.
                boolean isUpdateWifiPolicy = (savedWifiJSON == null) ||
                                             !savedWifiJSON.equals(incomingPushUpdate.toString());
                EtpLog.info("PolicySetImpl", "Do we need to update WiFi policy? " + isUpdateWifiPolicy);
                if (isUpdateWifiPolicy) {
                    if (!newWifiConfig.getString("SSID").equals("")) {
                        TaskQueue.enqueue(context, TaskQueue.WIFI_CONFIG, incomingPushUpdate.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // keep only the enterprise apps this API level supports
        try {
            // The apps list arrives as JSON text, so it is parsed here. After json.put it holds a
            // JSONArray, which getString later turns back into text.
            JSONArray enterpriseApps = new JSONArray(json.getString("com.ixrotix.app.launcher.policy.enterprise_apps"));
            if (enterpriseApps.length() > 0) {
                JSONArray obtained = new JSONArray();
                for (int i = 0; i < enterpriseApps.length(); i++) {
                    JSONObject s = enterpriseApps.getJSONObject(i);
                    int minApiLevel = s.getInt("min_api_level");
                    if (minApiLevel <= Build.VERSION.SDK_INT) {
                        obtained.put(s);
                        EtpLog.debug("PolicySetImpl", "keep saving enterprise app: "
                                + s.getString("package_name")
                                + ", with min api level " + minApiLevel);
                    } else {
                        EtpLog.debug("PolicySetImpl", "skip saving unsupport enterprise app: "
                                + s.getString("package_name")
                                + ", with min api level " + minApiLevel);
                    }
                }
                json.put("com.ixrotix.app.launcher.policy.enterprise_apps", obtained);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Start the install process for new enterprise apps.
        try {
            // Built from the filtered list, so apps dropped above are never queued as new.
            String newPackageNamesLine =
                    StringUtil.joinWithPipes(StringUtil.getPackageNames(json.getString("com.ixrotix.app.launcher.policy.enterprise_apps")));
            String oldEnterpriseApps = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.enterprise_apps");

            // With no stored list (the first policy), nothing is queued here and
            // downloadEnterpriseApps is not called. Only the ENTERPRISE_APPS task below runs in
            // that case.
            if (oldEnterpriseApps != null) {
                EtpLog.info("PolicySetImpl", "has old enterprise apps policy");
                final String oldPackageNamesLine = StringUtil.joinWithPipes(StringUtil.getPackageNames(oldEnterpriseApps));
                ArrayList<String> newPackageNamesList =
                        StringUtil.diffPipeLists(oldPackageNamesLine, newPackageNamesLine);
                int count_ = newPackageNamesList.size();
                for (int i = 0; i < count_; i++) {
                    EtpLog.info("PolicySetImpl", newPackageNamesList.get(i));
                    // Each entry from diffPipeLists becomes its own NEW_ENTERPRISE_APP task, and
                    // all are queued before downloadEnterpriseApps is called.
                    TaskQueue.enqueue(context, TaskQueue.NEW_ENTERPRISE_APP, newPackageNamesList.get(i));
                }
                AppProvisionActivity.downloadEnterpriseApps(context);
            } else {
                EtpLog.info("PolicySetImpl", "no old enterprise apps policy");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

		try {
			// The full filtered list is queued whenever the key exists, whatever the diff above
			// found.
			if (json.has("com.ixrotix.app.launcher.policy.enterprise_apps")) {
				TaskQueue.enqueue(context, TaskQueue.ENTERPRISE_APPS, json.getString("com.ixrotix.app.launcher.policy.enterprise_apps"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Warnings are computed from the incoming json before the old ones are cleared. The new
		// state is then shown with the third argument false and no fourth argument.
		WarnAlertState warnState = PolicyExecutor.checkPolicyOnArrival(context, json);
		EtpLog.info("PolicySetImpl", "Clearing warning message stack and notification on new policy arrival");
		WarnAlertState.clearAllWarnings(context);
		EtpLog.info("PolicySetImpl", "Show warning msg in PolicySet, enterEtp=false");
		AlertDialogUtil.showAlertDialog(context, warnState, false, null);

		// disable/enable Divide Files
        // files start
        if (!fromServer) {
            boolean isDivideFilesEnabled = true;

            try {
                String divideFilesPolicy = json.getString("com.ixrotix.extensions.files");
                if (divideFilesPolicy != null) {
                    JSONObject divideObject = new JSONObject(divideFilesPolicy);
                    JSONObject boxObject = divideObject.getJSONObject("box");
                    isDivideFilesEnabled = boxObject.getBoolean("enabled");
                }
            } catch (JSONException e2) {
                isDivideFilesEnabled = false;
            }

            EtpLog.info("PolicySetImpl", "isDivideFilesEnabled: " + isDivideFilesEnabled);
            PackageManager pm = context.getPackageManager();
            final ComponentName compFilesFilePicker = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.files.FilesFilePicker");
            final ComponentName compWelcomeActivity = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.files.WelcomeActivity");
            final ComponentName compFilesUploader = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.files.FilesUploader");
            final ComponentName compFilesFolderPicker = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.files.FilesFolderPicker");

            // All four components are switched together. DONT_KILL_APP keeps the app process
            // running through the change.
            if (isDivideFilesEnabled) {
                pm.setComponentEnabledSetting(compWelcomeActivity,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesFilePicker,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesUploader,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesFolderPicker,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                pm.setComponentEnabledSetting(compWelcomeActivity,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesFilePicker,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesUploader,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(compFilesFolderPicker,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                // The FINISH_ACTIVITY broadcast, with a "type" extra naming the feature, is sent
                // only when disabling; enabling sends nothing. The later sections use the same
                // pattern.
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY").putExtra("type",
                        "files");
                context.sendBroadcast(exitIntent);
            }
        }
        // files end

		// disable or enable Messages
        // sms start
        if (json.has("com.ixrotix.app.messenger.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ArrayList<ComponentName> componentList = new ArrayList<>();
            ComponentName compConversationList = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.messenger.ui.ConversationList");
            ComponentName compComposeMessageActivity = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.messenger.ui.ComposeMessageActivity");
            ComponentName compMessageShortcut = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.contacts.alias.MessageShortcut");
            ComponentName compSmsAppWidgetProvider = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.widgets.SmsAppWidgetProvider");
            ComponentName compPrivilegedSmsReceiver = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.messenger.transaction.PrivilegedSmsReceiver"
            );
            ComponentName compSmsReceiver = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.messenger.transaction.SmsReceiver"
            );

            componentList.add(compConversationList);
            componentList.add(compComposeMessageActivity);
            componentList.add(compMessageShortcut);
            componentList.add(compSmsAppWidgetProvider);
            componentList.add(compPrivilegedSmsReceiver);
            componentList.add(compSmsReceiver);

            // Defaults to false, so a getString failure leaves messaging enabled.
            boolean isSMSDisabled = false;
            try {
                isSMSDisabled =
                        json.getString("com.ixrotix.app.messenger.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            for (ComponentName component : componentList) {
                pm.setComponentEnabledSetting(component,
                        isSMSDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }

            if (isSMSDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY").putExtra("type",
                        "sms");
                context.sendBroadcast(exitIntent);
            }
        }
        // sms end

		// disable or enable Tasks
        // disableTasks start
        if (json.has("com.ixrotix.app.tasks.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ComponentName compTaskList = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.calendar.TaskActivity");

            boolean isTaskDisabled = false;
            try {
                isTaskDisabled = json
                        .getString("com.ixrotix.app.tasks.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            pm.setComponentEnabledSetting(compTaskList,
                    isTaskDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            if (isTaskDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "task");
                context.sendBroadcast(exitIntent);
            }
        }
        // disableTasks end

		// disable or enable Feedback
        // disable feedback start
        if (json.has("com.ixrotix.app.feedback.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ComponentName compFeedbackActivity = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.email.activity.FeedbackActivity");

            boolean isFeedbackDisabled = false;
            try {
                isFeedbackDisabled = json
                        .getString("com.ixrotix.app.feedback.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            pm.setComponentEnabledSetting(compFeedbackActivity,
                    isFeedbackDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            if (isFeedbackDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "feedback");
                context.sendBroadcast(exitIntent);
            }
        }
        // disable feedback end

		// disable or enable Support
        // disable support start
        if (json.has("com.ixrotix.app.support.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ComponentName compSupportActivity = new ComponentName(ServiceNames.primaryName,
                    "com.ixrotix.app.email.activity.SupportActivity");

            boolean isSupportDisabled = false;

            try {
                isSupportDisabled = json
                        .getString("com.ixrotix.app.support.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            pm.setComponentEnabledSetting(compSupportActivity,
                    isSupportDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            if (isSupportDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "support");
                context.sendBroadcast(exitIntent);
            }
        }
        // disable support end

		// disable or enable Send Debug Messages
		if (json.has("com.ixrotix.app.debug.policy.disable")) {
			final PackageManager pm = context.getPackageManager();
			ComponentName comp = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.SendDebugMessageActivity");

			boolean isDebugDisabled = false;

			try {
				isDebugDisabled = json.getString(
                        "com.ixrotix.app.debug.policy.disable").equals("true");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			pm.setComponentEnabledSetting(comp, isDebugDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (isDebugDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "debug");
                context.sendBroadcast(exitIntent);
            }
		}

		// disable or enable logout activity
		// disableLogout start
        if (json.has("com.ixrotix.app.logout.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ComponentName comp = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.LogoutDivideActivity");

            // The default is true, so a getString failure disables logout rather than enabling it.
            boolean isLogoutDisabled = true;

            try {
                isLogoutDisabled = json.getString(
                        "com.ixrotix.app.logout.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            pm.setComponentEnabledSetting(comp, isLogoutDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (isLogoutDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "logout");
                context.sendBroadcast(exitIntent);
            }
        } else {
            final PackageManager pm = context.getPackageManager();
            ComponentName comp = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.LogoutDivideActivity");

            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY").putExtra("type", "logout");
            context.sendBroadcast(exitIntent);
        }
        // disableLogout end

		//disables or enables the Time Card
        // TimeCard start
        if (json.has("com.ixrotix.app.timecard.policy.disable")) {
            final PackageManager pm = context.getPackageManager();
            ArrayList<ComponentName> componentList_TC = new ArrayList<>();
            ComponentName compWorkHourActivity = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.launcher.WorkHours");
            ComponentName compTimecardWidget____ = new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.launcher.widget.TimecardWidget");

            componentList_TC.add(compWorkHourActivity);
            componentList_TC.add(compTimecardWidget____);
            boolean isTimecardDisabled = false;

            try {
                isTimecardDisabled = json.getString(
                        "com.ixrotix.app.timecard.policy.disable").equals("true");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String workHoursMode =
                    isTimecardDisabled ? ToggleMode.ALWAYS_ON.toString() : ToggleMode.AUTO.toString();

            SettingsStore.put(context, SettingsScope.DEFAULT, "com.ixrotix.app.etpsettings.workhoursmode", workHoursMode);
            for (ComponentName component : componentList_TC) {
                pm.setComponentEnabledSetting(component,
                        isTimecardDisabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }

            if (isTimecardDisabled) {
                Intent exitIntent = new Intent("ixrotix.intent.action.FINISH_ACTIVITY")
                        .putExtra("type", "timecard");
                context.sendBroadcast(exitIntent);
            }
        }
        // TimeCard end

		if (!fromServer) {
			EtpLog.info("PolicySetImpl", "Policy is not from Exchange, we delete old policy");
			deleteServerPolicies(context); // start a clean slate
		}

		// One insert per key. A value whose getString fails is inserted as null. Nested objects
		// and arrays are stored as their JSON text.
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		Iterator<String> keysItr = json.keys();
		while (keysItr.hasNext()) {
			String keyValue = keysItr.next();
			String valueValue = null;
			try {
				valueValue = json.getString(keyValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();
			values.put("name", keyValue);
			values.put("value", valueValue);
			batch.add(ContentProviderOperation.newInsert(policyUri).withValues(values).build());
		}
		try {
			// A batch failure is only printed. The side effects above have already happened and
			// are not undone.
			context.getContentResolver().applyBatch("ixrotix.provider.policy", batch);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		// If from is "Mixed", the "_eas_" backups are copied back under their bare names after the
		// batch, so for a shared key the Exchange value is inserted after the new one. If the
		// "from" key is absent, the backups are deleted. Any other value does neither.
		if (json.has("com.ixrotix.app.policy.from")) {
			try {
				if (json.getString("com.ixrotix.app.policy.from").equals("Mixed")) {
					restoreExchangePolicies(context);
				}
			} catch (JSONException e) {
				// should not happen
				e.printStackTrace();
			}
		} else {
			EtpLog.debug("PolicySetImpl", "no policy from! new eas policy");
			deleteEasPolicies(context);
		}

		// Sent only after storage, so listeners can read the new rows. All three skip flags are
		// false.
		Intent sendButton = new Intent("com.ixrotix.intent.action.POLICY_UPDATED");
		EtpLog.info("PolicySetImpl", "sendBroadcast(): " + sendButton.getAction());
		sendButton.putExtra("skipWhitelistAppWipe", false);
		sendButton.putExtra("skipBlacklistAppWipe", false);
		sendButton.putExtra("skipIMEWipe", false);
        context.sendBroadcast(sendButton);

        // notify the launcher to update the enterprise apps
        EtpLog.info("PolicySetImpl", "send ETP_LINK_ADMIN_UPDATE_ENTERPRISE_APPS");
        // Sent on every call, whether or not the app list changed.
        context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.update_enterprise_apps"));

        // notify network statistics manager to reset the upload timer
        if (newNetstatUploadInterval){
            EtpLog.info("PolicySetImpl", "Notify to reset the network status upload timer");
            Intent nsUploadTimerIntent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
            context.sendBroadcast(nsUploadTimerIntent);
        }
    }
    
    /**
     * Copies each key under "_eas_" + key in one batch. For example,
     * "com.ixrotix.app.launcher.policy.wallpaper" becomes
     * "_eas_com.ixrotix.app.launcher.policy.wallpaper". deleteServerPolicies skips these rows;
     * only deleteEasPolicies removes them. A value whose getString fails is stored as null.
     */
    public static void backupExchangePolicies(Context context, JSONObject incomingPolicy) {
		EtpLog.info("PolicySetImpl", "backupExchangePolicies");
		Iterator<String> keysItr = incomingPolicy.keys();
		ArrayList<ContentProviderOperation> backktabletcg = new ArrayList<ContentProviderOperation>();
		while (keysItr.hasNext()) {
			String keyValue = (String) keysItr.next();
			String valueValue = null;
			try {
				valueValue = incomingPolicy.getString(keyValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();
			values.put("name", "_eas_" + keyValue);
			values.put("value", valueValue);
			backktabletcg.add(ContentProviderOperation.newInsert(policyUri).withValues(values).build());
		}
		try {
			context.getContentResolver().applyBatch("ixrotix.provider.policy", backktabletcg);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reads the "_eas_" rows, strips the prefix and inserts each value under its bare name. A null
	 * cursor leaves exported empty, so nothing is inserted.
	 */
	private static void restoreExchangePolicies(Context context) {
		EtpLog.info("PolicySetImpl", "start restoring exchagne policies");
		Cursor cursor = context.getContentResolver().query(policyUri, new String[] {"name" , "value"}, "name like '_eas_%'", null, null);
		JSONObject exported = new JSONObject();
		if (cursor != null) {
			try {
				// Places the cursor before the first row so that the first moveToNext lands on row
				// 0.
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()) {
					// Removes the five-character prefix: "_eas_com.x.policy.y" becomes
					// "com.x.policy.y".
					String name = cursor.getString(0).substring("_eas_".length());
					String value = cursor.getString(1);
					try {
						exported.put(name, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			} finally {
				cursor.close();
			}
		}
		try {
			// Inserts one row per key rather than as a batch, so a failure partway leaves the
			// earlier rows in place.
			insertPolicyValues(context, exported);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Handles a policy response. When verifyWalkAwayOnly is true the resulting
	 * status is acknowledged to the server, otherwise a compliance broadcast is sent.
	 */
	public static void processPolicyResponse(Context context, JSONObject response, boolean verifyWalkAwayOnly, String deviceUuid) throws JSONException {
        // The status sent in the acknowledgement starts as "implemented". It becomes "device_fail"
        // if recording the name fails, or "ignored" for a policy that is not new.
        String status = "implemented";
        JSONObject postJSON = new JSONObject();

        // The "policy" field holds JSON text and is parsed separately. A missing "policy", "name",
        // "company_name" or "from" throws JSONException to the caller before anything is changed.
        JSONObject policyJson = new JSONObject(response.getString("policy"));
        String policyName = response.getString("name");
        String companyName = response.getString("company_name");
        // Reset first, so an exception partway through leaves "error".
        policyStatus = "error";

        String from = policyJson.getString("com.ixrotix.app.policy.from");
        EtpLog.verbose("PolicySetImpl", "Setup policy. From " + from + ": " + policyJson.toString(4));
        // Exchange policies only clear server rows and record the source. There is no applyPolicy,
        // no acknowledgement and no compliance broadcast, and policyStatus stays "error".
        if (from.equals("Exchange")) {
            EtpLog.info("PolicySetImpl", "Incoming Exchange policy, deleting current policies");
            deleteServerPolicies(context);
            SettingsStore.put(context, SettingsScope.POLICY, "com.ixrotix.app.policy.from", from);
        } else {
            // incoming etp policy (and it's a new policy)
            if (Policy.isNewPolicy(context, policyJson)) {
                EtpLog.info("PolicySetImpl", "new policy");

                // Passing false makes applyPolicy toggle the Files components and delete old
                // server rows before storing.
                applyPolicy(context, policyJson, false);

                // save company/policy names
                savePolicyValue(context, "com.ixrotix.app.policy.company_name", companyName);
                savePolicyValue(context, "com.ixrotix.app.policy.policy_name", policyName);
                SettingsStore.put(context, SettingsScope.POLICY, "com.ixrotix.app.policy.from", from);

                try {
                    // A null Uri from the insert, or any exception, is reported as "device_fail".
                    Uri uri = replacePolicyRecord(context, companyName, policyName);
                    if (uri == null) {
                        status = "device_fail";
                        policyStatus = "error";
                    } else {
                        policyStatus = "acknowledged";
                    }
                } catch (Exception e) {
                    status = "device_fail";
                    policyStatus = "error";
                }
            } else {
                // An unchanged policy is still acknowledged or compliance-checked below, with
                // status "ignored".
                status = "ignored";
                policyStatus = "cancelled";
            }

            if (verifyWalkAwayOnly) {
                // ack policy to the server
                byte[] aesKey = Base64.decode(SettingsStore.getString(context,
                        "com.ixrotix.app.etp_device_aes_key", null), Base64.DEFAULT);
                String device_uuid = new DeviceIdentity(context).getUuid();

                postJSON.put("status", status);
                postJSON.put("uuid", device_uuid);
                EtpLog.info("PolicySetImpl", "acking json: " + postJSON.toString(4));
                // Both timeout arguments are 60000.
                HttpUtil.postEncryptedWithTimeouts(ServerUrls.activationAckPolicyUrl, postJSON, aesKey, device_uuid, 60000, 60000);
            } else {
                // checkCompliance runs after the policy has been stored, so it sees the new
                // values.
                Intent sendButton = Policy.checkCompliance(context) ? new Intent("com.ixrotix.policy.POLICY_STATUS_OK") : new Intent("com.ixrotix.policy.POLICY_STATUS_BAD");
                context.sendBroadcast(sendButton);
            }
        }

    }

	/**
	 * Inserts one row per key without batching. The first getString failure throws and leaves the
	 * earlier inserts in place.
	 */
	private static void insertPolicyValues(Context context, JSONObject policyMap) throws JSONException {
		ContentResolver resolver = context.getContentResolver();
		Iterator<String> keysItr = policyMap.keys();
		while(keysItr.hasNext()) {
			String name = (String) keysItr.next();
			String value = policyMap.getString(name);
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("value", value);
			resolver.insert(policyUri, values);
		}
	}

	/**
	 * Wraps a single pair in a map so the shared insert path is reused; JSON errors are only
	 * printed.
	 */
	private static void savePolicyValue(Context context, String key, String value) {
		try {
			JSONObject policyMap = new JSONObject();
			policyMap.put(key, value);
			insertPolicyValues(context, policyMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the policy-name table (no selection), then inserts the new record. The
	 * result is the inserted row's Uri, or null when the insert fails.
	 */
	private static Uri replacePolicyRecord(Context context, String companyName, String policyName) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(PolicyNameColumns.policyNameUri, null, null);
		ContentValues values = new ContentValues();
		values.put("name", policyName);
		values.put("company_name", companyName);
		// Creation time in milliseconds since the epoch.
		values.put("time_created", System.currentTimeMillis());
		return resolver.insert(PolicyNameColumns.policyNameUri, values);
	}


    /**
     * Deletes only names containing ".policy.". For example,
     * "com.ixrotix.app.launcher.policy.wallpaper" is removed, while names containing ".local.",
     * names starting with "_eas_", and names like "com.ixrotix.extensions.files" are kept.
     */
    public static void deleteServerPolicies(Context context) {
		EtpLog.info("PolicySetImpl", "delete server pushed policy");
        context.getContentResolver().delete(policyUri,
                "name NOT like '%.local.%' AND name like '%.policy.%' AND name NOT like '_eas_%'", null);
    }
	
	/**
	 * Removes every "_eas_" backup row, so a later "Mixed" policy has nothing to restore.
	 */
	public static void deleteEasPolicies(Context context) {
		EtpLog.info("PolicySetImpl", "delete existing EAS policy");
		context.getContentResolver().delete(PolicyApplier.policyUri, "name like '_eas_%'", null);
	}
}
