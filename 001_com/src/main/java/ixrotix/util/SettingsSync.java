/*
 * Moves user settings between the local SettingsStore provider and the server. An upload goes from
 * collectSettings through a digest check to a JSON POST. A restore goes from server JSON to
 * restoreSettings, which writes each pair in global scope and then applies side effects for
 * certain keys: a provider column, a launcher timeout capped by policy, and a double-tap flag. The
 * only state shared across calls is the static digest of the last upload attempt. backupSettings
 * and backupPolicy start local backups through provider inserts, and regularBackup2 runs
 * uploadSettings only when its account and setting checks pass.
 */
package ixrotix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.ixrotix.policy.Policy;
import com.ixrotix.service.config.ServerUrls;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.io.IOException;
import java.security.interfaces.RSAPrivateKey;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSync {

    /**
     * Static, so it is shared by every call in the process and lost when the process ends; it is
     * not synchronized.
     */
    private static String lastSettingsDigest = "";

    /**
     * Fetch the settings for the given email from the server and apply them as policy.
     */
    public static boolean fetchAndApplySettings(Context context, String email, RSAPrivateKey key, boolean reapplyPackagePolicy, String deviceId) {
        JSONObject settings = ServerApi.fetchEmailInfo(context, email, key);

        // False only when the server fetch returns null; once settings arrive the result is true,
        // whatever applyPolicyFor does.
        if (settings == null) {
            return false;
        }

        Policy.applyPolicyFor(context, settings, reapplyPackagePolicy, deviceId);

        return true;
    }

    /**
     * Upload settings to the server.
     */
    public static void uploadSettings(Context context, String email, RSAPrivateKey key) {
        JSONObject settings = collectSettings(context);

        // Avoid uploading settings if we don't believe they've changed.
        String digest = Sha1Util.sha1(settings.toString());
        // A digest equal to the previous attempt's means the serialized settings did not change,
        // so no request is made.
        if (digest.equals(lastSettingsDigest)) {
            EtpLog.info("RestoreDatabase", "settings digest value match previous upload, no changes, no upload needed");
            return;
        }

        // Recorded before the POST, so a later call with unchanged settings is skipped whether or
        // not this upload succeeds.
        lastSettingsDigest = digest;
        
        JSONObject payload = new JSONObject();
        try {
            payload.put("email", email);
            // Settings are sent as a JSON string inside the payload, not as a nested object.
            payload.put("settings", settings.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpResponse response = HttpUtil.postJsonWithTimeouts(ServerUrls.saveUserPreferenceUrl, payload, 60000, 60000);
        // A null response or any status other than 200 is only logged, and nothing is retried
        // here.
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            try {
                if (entity != null)
                    EtpLog.verbose("RestoreDatabase", "Sucess. Server returns: " + EntityUtils.toString(entity));
                else
                    EtpLog.verbose("RestoreDatabase", "Sucess. Server does not return anything");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EtpLog.info("RestoreDatabase", "Failed backing up settings to server.");
        }
    }

    /**
     * Save settings in the local backup.
     */
    public static void backupSettings(Context context) {
        EtpLog.info("RestoreDatabase", "backupDatabaseSettings");
        // No values are passed; any backup work is done on insert by the provider behind
        // SettingsStore.BACKUP_URI.
        context.getContentResolver().insert(SettingsStore.BACKUP_URI, new ContentValues());
    }

    /**
     * Save the policy in the local backup.
     */
    public static void backupPolicy(Context context) {
        EtpLog.info("RestoreDatabase", "backupDatabasePolicy");
        // Same pattern as backupSettings, aimed at the policy backup URI.
        context.getContentResolver().insert(PolicyStore.policyBackupUri, new ContentValues());
    }

    /**
     * Collect the non-local key-value pairs into a JSON structure that we can upload to
     * the server.
     */
    private static JSONObject collectSettings(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // The column order fixes the cursor indexes: 0 is name, 1 is value and 2 is type, which
        // holds the scope.
        String[] columns = new String[]{"name", "value", "type"};

        JSONArray settings = new JSONArray();
        Cursor dbCursor = resolver.query(SettingsStore.CONTENT_URI, columns, null, null, null);
        if (dbCursor != null) {
            try {
                // A JSONException from put ends the loop early; the pairs collected so far are
                // still returned, and the cursor is closed in finally.
                while (dbCursor.moveToNext()) {
                    int scope = dbCursor.getInt(2);
                    // Rows whose type equals SettingsScope.LOCAL stay on the device, and every
                    // other scope is uploaded.
                    if (scope == SettingsScope.LOCAL) {
                        // Local settings are not pushed to the server.
                        EtpLog.info("RestoreDatabase", "Skipping local item: " + dbCursor.getString(0));
                    } else {
                        EtpLog.info("RestoreDatabase", "Saving remote item: " + dbCursor.getString(0));
                        JSONObject current_kv_pair = new JSONObject();
                        // Each entry becomes {"key": name, "value": value}, the shape
                        // restoreSettings reads back.
                        current_kv_pair.put("key", dbCursor.getString(0));
                        current_kv_pair.put("value", dbCursor.getString(1));
                        settings.put(current_kv_pair);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dbCursor.close();
            }
        }

        JSONObject settingsRoot = new JSONObject();
        try {
            // Uses "key_value_pair", the same key restoreSettings looks for; if the provider query
            // returned null, the array is empty.
            settingsRoot.put("key_value_pair", settings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settingsRoot;
    }

    /**
     * Download all settings and policies from the server and persist them locally.
     */
    public static void restoreSettingsFromServer(Context context, String email) {
        JSONObject settingsRoot = ServerApi.fetchSettingsBackup(context, email);
        if(settingsRoot != null) {
            EtpLog.verbose("RestoreDatabase", "restoreSettingsFromServer:" + settingsRoot.toString());
        }
        // A null fetch result is passed on, and restoreSettings then does nothing.
        restoreSettings(context, settingsRoot);
    }

    /**
     * Persist the key-value pairs of the given settings JSON locally.
     */
    public static void restoreSettings(Context context, JSONObject settingsRoot){
        EtpLog.info("RestoreDatabase", "Restoring settings: ");
        JSONArray settings;
        try {
            if (settingsRoot != null) {
                if (settingsRoot.has("key_value_pair")) {
                    settings = settingsRoot.getJSONArray("key_value_pair");
                    int count = settings == null ? 0 : settings.length();
                    // The catch sits outside the loop, so a pair missing "key" or "value" stops
                    // every later pair from being restored.
                    for (int i = 0; i < count; i++) {
                        // save the setting
                        JSONObject current_kv_pair = settings.getJSONObject(i);
                        String key = current_kv_pair.getString("key");
                        String value = current_kv_pair.getString("value");
                        EtpLog.info("RestoreDatabase", "Saving: " + key + " : " + value);

                        // Every restored pair is stored in GLOBAL scope, whatever its scope was at
                        // upload. This runs before checkLauncherTimeout so that the cap there can
                        // overwrite the stored value.
                        SettingsStore.put(context, SettingsScope.GLOBAL, key, value);

                        // save the ContentProvider, if needed
                        applyProviderSetting(context, key, value);
                        // check launcher policy
                        checkLauncherTimeout(context, current_kv_pair.getString("key"), current_kv_pair.getString("value"));

                        // Runs once per pair and re-reads the stored switch value, so the
                        // preference matches the latest state after the pair that set it.
                        updateDoubleTapSetting(context);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static void applyProviderSetting(Context context, String key, String value) {
        if (key.equals("com.ixrotix.app.etpsettings.animationenabled")) {
            ContentResolver resolver = context.getContentResolver();
            try {
                ContentValues cv = new ContentValues();
                cv.put("animation_enabled", value);
                // A null selection leaves it to the provider which rows change.
                resolver.update(Uri.parse("content://ixrotix.provider.key"), cv, null, null);
            } catch (SQLiteException e) {
                EtpLog.errorWithThrowable("RestoreDatabase", "Catch a SQLiteException when query: ", e);
            }
        } else if (key.equals("com.ixrotix.app.launcher.etp_auto_download_update")) {
            ContentResolver resolver = context.getContentResolver();
            try {
                ContentValues cv = new ContentValues();
                cv.put("auto_download_update", value);
                resolver.update(Uri.parse("content://ixrotix.provider.key"), cv, null, null);
            } catch (SQLiteException e) {
                EtpLog.errorWithThrowable("RestoreDatabase", "Catch a SQLiteException when query: ", e);
            }
        }
    }

    private static void checkLauncherTimeout(Context context, String key, String value) {
        if (key.equals("com.ixrotix.app.etpsettings.launcher.launchertimeout")) {
            EtpLog.info("RestoreDatabase", "check policy - LAUNCHER_TIMEOUT");

            // The policy maximum defaults to 3600000 when no policy is stored; a non-numeric
            // policy value throws NumberFormatException.
            int policyLauncherTimeout = Integer.valueOf(PolicyStore.getPolicyWithDefault(
                    context,
                    "com.ixrotix.app.launcher.policy.maximum_time_to_lock",
                    String.valueOf(3600000)));
            // A NumberFormatException from a non-numeric value is caught neither here nor in
            // restoreSettings, so it ends the restore.
            int launcherTimeout = Integer.valueOf(value);

            // Example: value 7200000 against the default policy of 3600000 rewrites the setting to
            // 3600000, while 1800000 is left as restored.
            if (launcherTimeout > policyLauncherTimeout) {
                launcherTimeout = policyLauncherTimeout;
                // cap the setting at the policy maximum
                SettingsStore.put(context, SettingsScope.GLOBAL, "com.ixrotix.app.etpsettings.launcher.launchertimeout", policyLauncherTimeout);

                EtpLog.info("RestoreDatabase", "After check policy - com.ixrotix.app.etpsettings.launcher.launchertimeout is set to: " + launcherTimeout);
            }
        }
    }

    private static void updateDoubleTapSetting(Context context) {
        String value = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.switcher.doubleclickswitch", "true");
        // A missing setting counts as "true"; any other text, including "TRUE", turns double tap
        // off.
        boolean enabled = value.equals("true");
        SecureSharedPreferences settings = new SecureSharedPreferences(context, "theme", 1);
        settings.newEditor().putBoolean("doubletap_enabled", enabled).commit();
    }

    /**
     * Upload the settings when there is exactly one exchange account and auto backup is enabled.
     */
    public static void regularBackup2(Context context){
        EtpLog.verbose("RestoreDatabase", "regularBackup()");
        AccountManager accountManager = AccountManager.get(context);
        Account[] exchangeAccounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");
        String autoBackup = SettingsStore.getString(context,
                "com.ixrotix.app.etpsettings.launcher.autobackupenabled",
                "true");
        // Zero or several exchange accounts skip the upload, and a missing auto-backup setting
        // counts as enabled.
        if(exchangeAccounts.length == 1 && autoBackup.equals("true")){
            // Passes a null key, and uploadSettings posts without using it.
            uploadSettings(context, exchangeAccounts[0].name, null);
        }
    }

}
