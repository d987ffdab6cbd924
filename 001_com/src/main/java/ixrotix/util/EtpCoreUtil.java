/*
 * Uses one content provider URI as a key-value store for app state, and builds intents that start
 * the wipe service, the screen-lock activities and the home launcher. Reads query the URI with the
 * key name as the selection string and take the first column of the first row as a string. Writes
 * send single-column ContentValues updates with no where clause. Both reads and writes catch
 * SQLiteException, log it, and fall back to false or to doing nothing. The stored ETP mode flag
 * decides whether exitToHome launches a launcher and whether showScreenLock does anything.
 */
package ixrotix.util;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.ixrotix.EtpStrings;
import ixrotix.alert.CoreCommands;
import ixrotix.ServiceNames;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EtpCoreUtil {

	/**
	 * Every read and write in this class goes through this one URI; the key to read is passed as
	 * the selection string, and the key to write is the ContentValues column name.
	 */
	public static final Uri providerUri = Uri.parse("content://ixrotix.provider.key");

	public static boolean isXLargeScreen(Context c) {
		return ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * Maps the running SDK level to a coarse tier. For example, SDK 9 (GINGERBREAD) returns 1 and
	 * SDK 11 (HONEYCOMB) returns 3. Levels not listed fall to the default branch.
	 */
	public static int getSdkTier() {
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.BASE:
			return -2;
		case Build.VERSION_CODES.BASE_1_1:
			return -2;
		case Build.VERSION_CODES.CUPCAKE:
			return -2;
		case Build.VERSION_CODES.DONUT:
			return -2;
		case Build.VERSION_CODES.ECLAIR:
			return -2;
		case Build.VERSION_CODES.ECLAIR_0_1:
			return -2;
		case Build.VERSION_CODES.ECLAIR_MR1:
			return -2;
		case Build.VERSION_CODES.FROYO:
			return 0;
		case Build.VERSION_CODES.GINGERBREAD:
			return 1;
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			return 1;
		case Build.VERSION_CODES.HONEYCOMB:
			return 3;
		case Build.VERSION_CODES.HONEYCOMB_MR1:
			return 3;
		default:
			// Reached only for levels without a case of their own. A level at or below HONEYCOMB
			// gives -1; any higher level, such as 21, skips this and falls through to the final
			// return of 3.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				return -1;
			}
		}
		return 3;
	}

	public static void wipeDevice(Context c, Boolean background, String wipeReason, String wipeTitle, String wipeMessage, int wipeErrorCode) {
		// Passes an empty string rather than null for the details, so the hiddenWipeReason extra
		// is always added on this path.
		wipeDeviceWithDetails(c, background, wipeReason, "", wipeTitle, wipeMessage, wipeErrorCode);
	}

	public static void wipeDeviceWithReason(Context c, Boolean background, String wipeReason, int wipeErrorCode) {
		// Title and message stay null, so no dialog extras are sent, and a foreground wipe shows
		// the default title and message strings.
		wipeDevice(c, background, wipeReason, null, null, wipeErrorCode);
	}

	/**
	 * Each extra is added only when its value is non-null, so the service sees an absent key
	 * rather than a null value. wipeErrorCode is always added.
	 */
	public static void wipeDeviceWithDetails(Context c, Boolean background, String wipeReason, String wipeReasonDetails, String wipeTitle, String wipeMessage, int wipeErrorCode) {
		Intent wipe = new Intent();

		if (background) {
			wipe.putExtra("background", true);
		}
		if (wipeReason != null) {
			wipe.putExtra("wipeReason", wipeReason);
		}
		if (wipeReasonDetails != null) {
			wipe.putExtra("hiddenWipeReason", wipeReasonDetails);
		}
		// For Dialog purposes
		if (wipeTitle != null) {
			wipe.putExtra("wipeTitle", wipeTitle);
		}
		if (wipeMessage != null) {
			wipe.putExtra("wipeMessage", wipeMessage);
		}
		wipe.putExtra("wipeErrorCode", wipeErrorCode);
		wipe.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.WipeEtpDataService"));
		// The service is started before any dialog is built, so a failure while showing the dialog
		// does not stop the wipe request.
		c.startService(wipe);

		// Foreground wipes show a non-cancelable progress dialog; background wipes show nothing.
		if (!background) {
			ProgressDialog dialog = new ProgressDialog(c);
			try {
				dialog.setTitle(wipeTitle != null ? wipeTitle : c.getString(EtpStrings.wipeDialogTitle));
				dialog.setMessage(wipeMessage != null ? wipeMessage : c.getString(EtpStrings.wipeDialogMessage));
				dialog.setCancelable(false);
				// The system-alert window type lets the dialog appear over other apps when the
				// context is not an activity. Any exception here is caught and printed, and the
				// dialog is simply not shown.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setEtpMode(Context c, boolean isEtpMode) {
		ContentResolver resolver = c.getContentResolver();
		try {
			ContentValues values = new ContentValues();
			// Concatenation stores the flag as the text "true" or "false", which isEtpMode reads
			// back with Boolean.valueOf.
			values.put("etp_mode", "" + isEtpMode);

			resolver.update(providerUri, values, null, null);

		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		}
	}
	public static boolean isEtpMode(Context c) {
		ContentResolver resolver = c.getContentResolver();
		String lIsEtpMode = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(providerUri, null, "etp_mode", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				lIsEtpMode = cursor.getString(0);
			}
			// Boolean.valueOf returns true only for a case-insensitive "true". A null value, from
			// no cursor or an empty cursor, yields false.
			return Boolean.valueOf(lIsEtpMode);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Clears all of this app's notifications first, then broadcasts the kill-process action. The
	 * launcher is started only while ETP mode is on.
	 */
	public static void exitToHome(Context c) {
		String defaultLauncher = DefaultAppHelper.getStoredLauncherDefault(c);
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		if (EtpCoreUtil.isEtpMode(c)) {
			// A stored launcher is a flattened component name, which is rebuilt with
			// unflattenFromString. When no launcher is stored, the first entry of the launcher
			// list is used instead.
			if (!defaultLauncher.equals("")) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setComponent(ComponentName.unflattenFromString(defaultLauncher));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which both
				// branches set.
				c.getApplicationContext().startActivity(i);
			} else {
				List<ResolveInfo> launcherPackages = DefaultAppHelper.getOtherPackageList(c, DefaultAppHelper.launcherType);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(launcherPackages.get(0).activityInfo.packageName, launcherPackages.get(0).activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setAction(Intent.ACTION_MAIN);
				c.getApplicationContext().startActivity(intent);
			}
		}
		c.sendBroadcast(new Intent("etp.android.intent.action.KILLPROCESS"));
	}

	/**
	 * Builds a one-entry ContentValues, the shape every single-key update to providerUri uses.
	 */
	private static ContentValues createSingleValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		return values;
	}

	public static void setRestoreDbKeyCache(Context c, String dbKey) {
		ContentResolver resolver = c.getContentResolver();

		try {
			resolver.update(providerUri, createSingleValue("restore_dbkey_cache", dbKey), null, null);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		}
	}

	/**
	 * Does nothing unless ETP mode is on. ETP mode is turned off before the ScreenLock activity is
	 * launched, with resetLogoutTime set to true.
	 */
	public static void showScreenLock(Context context) {
		if (isEtpMode(context)) {
			setEtpMode(context, false);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.screenlock.ScreenLock"));
			intent.putExtra("resetLogoutTime", true);
			context.startActivity(intent);
		}
	}

	public static void launchChangeScreenLock(Context c, boolean updatePasswordUnchangeTime) {
		Intent i = new Intent();
		// SINGLE_TOP reuses the activity if it is already on top of the stack. NEW_TASK allows
		// launching from a non-activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.screenlock.ChangeScreenLockActivity"));
		EtpLog.info("EtpCoreUtil", "" + i.getComponent().getClassName());
		i.putExtra("updatePasswordUnchangeTime", updatePasswordUnchangeTime);
		c.startActivity(i);
	}

	/**
	 * Same read pattern as isEtpMode, for the is_system_component key: true only for a
	 * case-insensitive "true", false for a missing row or on SQLiteException.
	 */
	public static boolean isSystemComponent(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String isSystemComponent = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(providerUri, null, "is_system_component", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				isSystemComponent = cursor.getString(0);
			}
			return Boolean.valueOf(isSystemComponent);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public static boolean isScreenLockEnabled(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String screenLock = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(providerUri, null, "screenlock", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				screenLock = cursor.getString(0);
			}
			// Any stored value other than null or the exact text "none" counts as enabled, so an
			// empty string returns true.
			return screenLock != null && !screenLock.equals("none");
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

    /**
     * Packs the password and lock type into one JSON string and writes it under the screenlock
     * key. A JSONException is printed, and nothing is written.
     */
    public static void saveScreenLockSettings(Context c, String pw, String type) {
        ContentResolver resolver = c.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            JSONObject av = new JSONObject();
            av.put("screenlockPw", pw);
            av.put("screenlockType", type);
            values.put("screenlock", av.toString());

			resolver.update(providerUri, values, null, null);
        } catch (SQLiteException e) {
            EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
	public static void saveScreenLockPassword(Context c, String type, String pw) {
		ContentResolver resolver = c.getContentResolver();
		try {
			ContentValues values = new ContentValues();
			JSONObject av = new JSONObject();
			av.put("screenlockPw", type);
			av.put("publicKey", pw);
			values.put("key", av.toString());
			resolver.update(providerUri, values, null, null);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Boolean.parseBoolean behaves like Boolean.valueOf here: a null or non-"true" value gives
	 * false.
	 */
	public static boolean isActivated(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String isActivated = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(providerUri, null, "activated", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				isActivated = cursor.getString(0);
			}
			return Boolean.parseBoolean(isActivated);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	/**
	 * Reads the no_roaming_data key. Only a case-insensitive "true" returns true; a missing row or
	 * a SQLiteException gives false.
	 */
	public static boolean isNoRoamingData(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String onlyWIFI = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(providerUri, null, "no_roaming_data", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				onlyWIFI = cursor.getString(0);
			}
			return Boolean.valueOf(onlyWIFI);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public static void setSimWipePolicy(Context context, boolean isWipe) {
		ContentResolver resolver = context.getContentResolver();
		try {
			// Stores the flag as "true" or "false" under sim_wipe_policy.
			resolver.update(providerUri, createSingleValue("sim_wipe_policy", String.valueOf(isWipe)), null, null);
		} catch (SQLiteException e) {
			EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
		}
	}

    public static void setMaxScreenLockFailures(Context context, int maxFailures){
        ContentResolver resolver = context.getContentResolver();
        try {
            // Stores the count as decimal text, so 5 is written as "5".
            resolver.update(providerUri, createSingleValue("screenlock_max_fail", String.valueOf(maxFailures)), null, null);
        } catch (SQLiteException e) {
            EtpLog.errorWithThrowable("EtpCoreUtil", "Catch a SQLiteException when query: ", e);
        }
    }
    public static void storeDbKey(Context context, String dbKey) {
		CoreCommands.sendCommand(context, CoreCommands.cmdUpdateScreenTimeout, dbKey);
	}

	public static void openChangeScreenLock(Context context) {
		// Same as launchChangeScreenLock with updatePasswordUnchangeTime set to false.
		launchChangeScreenLock(context, false);
	}
}
