package ixrotix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

/**
 * The state of the workspace account as seen from any process. The database key lives only in the
 * memory of EtpCoreService, which EtpKeyProvider (content://ixrotix.provider.key) serves: it is
 * empty before activation stores it (FinishActivationRunnable.prepareKeys) and while a screen lock
 * keeps it locked, and set after login. "activated" is set when activation has finished.
 */
public final class AccountStatus {
    private static final Uri keyUri = Uri.parse("content://ixrotix.provider.key");

    /**
     * The last database key this process read. It outlives a restart of the core process and is
     * sent back to it when it asks (RequestBackupKey, KeyRestoreThread).
     */
    public static String backupKey = "";

    private AccountStatus() {
    }

    /** The key provider's answer for one name (its selection), or null when it gives none. */
    private static String query(Context context, String name) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(keyUri, null, name, null, null);
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            EtpLog.warnWithThrowable("AccountStatus", "key provider failed: " + name, e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /** The database key served by the key provider, or "" while there is none. */
    public static String getCurrentKey(Context context) {
        String key = query(context, "key");
        if (key == null) return "";
        if (key.length() > 0) backupKey = key;
        return key;
    }

    /** The key this process kept from an earlier read ("" if it has read none). */
    public static String getSavedKey(Context context) {
        return backupKey;
    }

    /** Hands a kept key back to the core service, which holds the key only in memory. */
    public static void sendBackupKey(Context context, String key) {
        ContentValues values = new ContentValues();
        values.put("restore_dbkey_cache", key);
        context.getContentResolver().update(keyUri, values, null, null);
    }

    /** The database password: the current database key. */
    public static String getPassword(Context context) {
        return getCurrentKey(context);
    }

    /** The password that the app's encrypted preferences are bound to. */
    public static String get(Context context) {
        return getPassword(context);
    }

    /** Empty while the account's data is locked. */
    public static String getAccountId(Context context) {
        return getPassword(context);
    }

    /** The databases can be opened: true from the moment activation stores the key. */
    public static boolean hasDatabaseKey(Context context) {
        return getPassword(context).length() > 0;
    }

    public static boolean isProviderAccessible(Context context) {
        return hasDatabaseKey(context);
    }

    public static boolean isBatchAccessible(Context context) {
        return hasDatabaseKey(context);
    }

    /** Activation has finished. */
    public static boolean isActivated(Context context) {
        return Boolean.parseBoolean(query(context, "activated"));
    }

    public static boolean isActive(Context context) {
        return isActivated(context);
    }

    public static boolean isEnrolled(Context context) {
        return isActivated(context);
    }

    public static boolean isEnterprise(Context context) {
        return isActivated(context);
    }

    /** Activated and unlocked: the account's data can be served. */
    public static boolean isReady(Context context) {
        return isActivated(context) && hasDatabaseKey(context);
    }

    public static boolean isEnabled(Context context) {
        return isReady(context);
    }

    public static boolean isSignedIn(Context context) {
        return isReady(context);
    }

    /** A screen lock is set, so the workspace locks again. */
    public static boolean isLockRequired(Context context) {
        String type = query(context, "screenlock");
        return type != null && !type.equals("none");
    }
}
