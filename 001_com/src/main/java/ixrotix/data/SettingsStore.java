package ixrotix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

/**
 * Reads and writes named settings through the settings provider (content://ixrotix.provider.settings).
 * Values are stored as strings with the scope in the "type" column.
 */
public final class SettingsStore {
    public static final Uri CONTENT_URI = Uri.parse("content://ixrotix.provider.settings");
    /** An insert here asks the provider to back its database up. */
    public static final Uri BACKUP_URI = Uri.parse("content://ixrotix.provider.settings/backup");

    private SettingsStore() {
    }

    /** The stored value of key, or def when it is absent or the provider can't be read. */
    public static String getString(Context context, String key, String def) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CONTENT_URI, new String[] {"_id", "value"},
                    "name = ?", new String[] {key}, null);
            if (c != null && c.moveToFirst() && c.getString(1) != null) return c.getString(1);
        } catch (Exception e) {
            EtpLog.warnWithThrowable("SettingsStore", "read failed: " + key, e);
        } finally {
            if (c != null) c.close();
        }
        return def;
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return Boolean.parseBoolean(getString(context, key, String.valueOf(def)));
    }

    /** The obfuscated name of getString that the message list still calls. */
    public static String a(Context context, String key, String def) {
        return getString(context, key, def);
    }

    /** Stores String.valueOf(value) under key, in the given SettingsScope. */
    public static void put(Context context, int scope, String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value == null ? null : String.valueOf(value));
        values.put("type", scope);
        try {
            context.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            EtpLog.warnWithThrowable("SettingsStore", "write failed: " + key, e);
        }
    }
}
