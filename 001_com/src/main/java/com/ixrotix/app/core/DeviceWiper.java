/*
 * Starts a wipe of the app's data from a Bundle of extras. run() reads the wipe reason, title,
 * message and error code. startWipe then clears the app's folders on external storage, records the
 * error code in a file there, and hands the actual wipe to a WipeExecutor on a new thread. The
 * executor calls sendWipeLog, which builds a JSON report of the reason, account, device id and
 * phone and posts it from a WipeLogThread. The static latch and the in-progress flag are shared
 * with those two classes, which count the latch down and clear the flag when they finish.
 */
package com.ixrotix.app.core;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ixrotix.service.EtpCoreService;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.data.SettingsStore;
import ixrotix.util.AccountLister;
import ixrotix.util.DeviceIdUtil;
import ixrotix.util.EtpLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWiper implements Runnable {
	
	static String TAG = "WipeEtpDataRunnable";
	/**
	 * WipeExecutor creates this latch and then waits on it. WipeLogThread counts it down when the
	 * log upload finishes or gives up, so data is deleted only after the log has been sent.
	 */
	static CountDownLatch sCountDownLatch;
	
	Context context;
	/**
	 * Set in startWipe when the dialog title equals the admin wipe title. It makes sendWipeLog
	 * report the email and a derived id, and it makes WipeExecutor kill the current process at the
	 * end.
	 */
	boolean killAfterWipe = false; 
	
	private Bundle mExtras;

	// A flag to show a device wipe is in progress.
	static boolean sWipeInProgress = false;
	
	public DeviceWiper(Context ctx, Bundle extras) {
		context = ctx;
		mExtras = extras;
	}
	
	
	/**
	 * Builds the wipe-report JSON and posts it on a WipeLogThread, returning without waiting. The
	 * reason field is the error code plus the first non-empty string of reason and hiddenReason;
	 * for example, code 7 with an empty reason and hiddenReason "timeout" gives "7 - timeout".
	 * Both strings must be non-null, which run() ensures by substituting empty strings.
	 */
	final void sendWipeLog(String reason, String hiddenReason, int errorCode) {
		EtpLog.info(TAG, "sendWipeLog");

		Account[] accounts = AccountLister.getExchangeAccounts(context);
		// With no accounts, "Unknown email" is used both in the report and as input for deriving
		// the device id.
		String email = (accounts.length > 0) ? accounts[0].name : "Unknown email";
		boolean singleAccount = false;
		boolean singleEtpAccount = false;
		// singleEtpAccount can only be true when exactly one account exists and the database key
		// is non-empty. With two or more accounts both flags stay false, so the non-admin branch
		// sends no email or uuid.
		if (accounts.length == 1) {
			singleAccount = true;
			String dbKey = EtpCoreService.getDatabaseKey(context);
			singleEtpAccount = (dbKey != null && !dbKey.equals(""));
		}
		
		JSONObject info = new JSONObject();
		try {
			if (!reason.equals("")) {
				info.put("reason", errorCode + " - " + reason);
			} else if (!hiddenReason.equals("")) {
				info.put("reason", errorCode + " - " + hiddenReason);
			} else {
				info.put("reason", errorCode + " - no reason");
			}
			
			// An admin wipe reports the email and a freshly derived id whatever the account count,
			// and sends no phone or account type.
			if (killAfterWipe) {
				info.put("email", (accounts.length > 0) ? accounts[0].name : "Unknown email");
				info.put("uuid", DeviceIdUtil.deriveDeviceId(context, email));
			} else {
				if (singleAccount) {
					info.put("email", (accounts.length > 0) ? accounts[0].name : "Unknown email");
					if (singleEtpAccount) {
						try {
							// The stored uuid setting is preferred; if reading it throws, the id
							// is derived from the email instead.
							info.put("uuid", SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_uuid", ""));
						} catch (Exception e) {
							info.put("uuid", DeviceIdUtil.deriveDeviceId(context, email));
						}
					} else {
						info.put("uuid", DeviceIdUtil.deriveDeviceId(context, email));
					}
				}
				if (singleEtpAccount) {
					try {
						info.put("phone", SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_account_phone", ""));
						info.put("account_type", SettingsStore.getString(context, "com.ixrotix.app.launcher.account_type", ""));
					} catch (Exception e) {
						info.put("phone", "unknown");
						info.put("account_type", "unknown");
					}
				} else {
					// Without a single activated account, the phone number comes from the
					// telephony service rather than from settings.
					TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					info.put("phone", teleMgr.getLine1Number());
				}
			}
			// A JSONException anywhere above stops filling the object, and the partly filled
			// report is still sent.
			info.put("device_info", ExceptionHandler.debugInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JSONObject payload = info;

		new WipeLogThread(this, payload).start();
	}

	/**
	 * Replaces the wipe_device_error_code file in the ixrotix folder on external storage with the
	 * decimal error code, so 7 is written as the text "7". The folder must already exist, which
	 * startWipe ensures; IO failures are only logged.
	 */
	private void storeErrorCode(int errorCode) {
		// store the wipe error code in SDCard
		EtpLog.debug(TAG, "store device wipe error code in sdcard");			
		try {
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrotix/wipe_device_error_code");
			if (f.exists()) {
				boolean deleted = f.delete();
				EtpLog.debug(TAG, "delete previous wipe_device_error_code ok? " + deleted);
			} 

			f.createNewFile();
			
			FileWriter fstream = new FileWriter(f.getAbsoluteFile());
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(String.valueOf(errorCode));
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works synchronously on the caller's thread up to the point where the executor is spawned.
	 * Storage cleanup and the error-code file happen first, and the rest of the wipe runs
	 * asynchronously.
	 */
	private void startWipe(final boolean background,
			               String wipeReason,
			               String hiddenWipeReason,
			               String dialogTitle,
			               String dialogMessage,
			               int errorCode) {
		ixrotix.util.AnalyticsTracker.sendSessionFlag(context);

		// When external storage is not mounted, all of this is skipped and no error-code file is
		// written.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// cleanup existing directory
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrotix/");
			File fileApps = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrotix_apps/");

			if (f.exists()) {
				deleteRecursively(f);
			}
			
			if (fileApps.exists()) {
				deleteRecursively(fileApps);
			}
				
			// deleteRecursively keeps four protected file names, so the ixrotix folder survives if
			// one of them is inside it. The folder is recreated only when it was fully removed or
			// never existed.
			if (!f.exists()) {
				boolean dirCreated = f.mkdir();
				if (dirCreated) {
					storeErrorCode(errorCode);
				} else {
					EtpLog.warn(TAG, "cannot create directory in sdcard! cannot store device wipe error code");
				}
			} else {
				storeErrorCode(errorCode);
			}
		} else {
			EtpLog.warn(TAG, "sdcard not found or sdcard not writeable! cannot store device wipe error code");
		}
		
		// Replacing a null title with the default title means the admin comparison below never
		// sees null.
		if (dialogTitle == null) {
			dialogTitle = context.getString(AppStrings.defaultWipeTitle);
		} 
		
		if (dialogTitle.equals(context.getString(AppStrings.adminWipeTitle))) {
			killAfterWipe = true;
		}

		if (dialogMessage == null) {
			dialogMessage = context.getString(AppStrings.defaultWipeMessage);
		} 

		// killAfterWipe must be set before this thread starts, because sendWipeLog reads it from
		// the executor thread.
		new Thread(new WipeExecutor(this, wipeReason, hiddenWipeReason, errorCode)).start();	
	}

	@Override
	public void run() {
		// Runs that arrive while a wipe is under way are ignored; WipeExecutor resets the flag
		// after its completion broadcast.
		if (!sWipeInProgress) {
			sWipeInProgress = true; // because startWipe doesn't do synchronously
			// Missing reason extras become empty strings because sendWipeLog calls equals on them;
			// a missing error code reads as 0.
			String wipeReason = mExtras.getString("wipeReason") == null ? "" : mExtras.getString("wipeReason");
			String hiddenWipeReason = mExtras.getString("hiddenWipeReason") == null ? "" : mExtras.getString("hiddenWipeReason");
			boolean background = mExtras.getBoolean("background", false);
			String title = mExtras.getString("wipeTitle");
			String message = mExtras.getString("wipeMessage");
			int errorCode = mExtras.getInt("wipeErrorCode");

			EtpLog.info(TAG, "hiddenWipeReason:" + hiddenWipeReason);
			startWipe(background, wipeReason, hiddenWipeReason, title, message, errorCode);
		}
	}
	
	
	
	/**
	 * Deletes depth-first, handling children before the directory itself, so a directory is
	 * removed only once it is empty. Files named core.xml, server_config.xml, license.xml or
	 * google_analytics.db are kept at any depth. A directory that still holds one of them stays,
	 * because deleting a non-empty directory fails.
	 */
	public static void deleteRecursively(File file) {
		if (file != null && file.isDirectory()) {
			String[] children = file.list();
			// list() returns null for a directory it cannot read; in that case only the directory
			// itself is attempted.
			for (int i = 0; children != null && i < children.length; i++) {
				deleteRecursively(new File(file, children[i]));
			}
		}	
		
		String fileName = file.getName();
		if (fileName.equals("core.xml") || fileName.equals("server_config.xml") || fileName.equals("license.xml") || fileName.equals("google_analytics.db")) {
			EtpLog.info(TAG, "do not remove: " + fileName);
			return;
		} else {
			file.delete();
		}
	}

}
