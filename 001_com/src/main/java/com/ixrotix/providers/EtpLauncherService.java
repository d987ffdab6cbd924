/*
 * Applies and backs up policies through a content provider's query call. The selection names the
 * operation, and sortOrder carries its arguments as a JSON string. Each operation passes the
 * parsed JSON to PolicyApplier and then saves a backup through SettingsSync. One static lock runs
 * these operations one at a time across the process. The returned cursor has no rows: it is
 * non-null on success and null for malformed JSON or an unknown operation.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixrotix.service.PolicyApplier;

import ixrotix.util.SettingsSync;

import org.json.JSONException;
import org.json.JSONObject;

public class EtpLauncherService extends ContentProvider {
    private final String tag = "EtpLauncherService";
    /**
     * The lock is static, so every instance shares it, and a policy change and its backup never
     * interleave with another operation.
     */
    private static Object lock = new Object();
    public EtpLauncherService() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"return"});

        // the request arguments are passed as JSON in sortOrder
        if (selection.equals("setActivePolicies")) {
            synchronized (lock) {
                try {
                    JSONObject argsObject = new JSONObject(sortOrder);
                    JSONObject newPolicyJson = argsObject.getJSONObject("newPolicy");
                    // The "fromExchange" flag is handed to applyPolicy as its sendBroadcast
                    // argument; a missing "newPolicy" or flag throws JSONException and yields a
                    // null cursor.
                    boolean sendBroadcast = argsObject.getBoolean("fromExchange");
                    PolicyApplier.applyPolicy(getContext(), newPolicyJson, sendBroadcast);
                    SettingsSync.backupPolicy(getContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor = null;
                }
            }
        } else if (selection.equals("setupPolicy")) {
            synchronized (lock) {
                try {
                    JSONObject argsObject = new JSONObject(sortOrder);
                    JSONObject jsonPayload = argsObject.getJSONObject("jsonPayload");
                    boolean isActivation  = argsObject.getBoolean("isActivation");
                    String policylogId = null;
                    // "policylogId" is optional and stays null when absent, while "jsonPayload"
                    // and "isActivation" are required.
                    if (argsObject.has("policylogId")) policylogId  = argsObject.getString("policylogId");
                    PolicyApplier.processPolicyResponse(getContext(), jsonPayload, isActivation, policylogId);
                    SettingsSync.backupPolicy(getContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor = null;
                }
            }
        } else if (selection.equals("backupPolicies")) {
            synchronized (lock) {
                try {
                    JSONObject policiesObject = new JSONObject(sortOrder);
                    // Here sortOrder is the policies object itself, not wrapped in an arguments
                    // object.
                    PolicyApplier.backupExchangePolicies(getContext(), policiesObject);
                    SettingsSync.backupPolicy(getContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                    cursor = null;
                }
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Updates are not supported; 0 rows are reported.
        return 0;
    }
}
