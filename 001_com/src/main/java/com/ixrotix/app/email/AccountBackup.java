package com.ixrotix.app.email;

import android.content.Context;
import android.database.Cursor;

import com.ixrotix.app.email.provider.EmailContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a copy of the accounts (name, address, receive host) in the app's private preferences,
 * written each time the set of accounts changes.
 */
public final class AccountBackup {
    static final String PREFS = "account-backup";
    static final String KEY_ACCOUNTS = "accounts";

    private AccountBackup() {
    }

    public static synchronized void backupAccounts(Context context) {
        JSONArray list = new JSONArray();
        Cursor c = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                EmailContent.Account account = (EmailContent.Account) EmailContent.getContent(c, EmailContent.Account.class);
                JSONObject o = new JSONObject();
                o.put("displayName", account.mDisplayName);
                o.put("emailAddress", account.mEmailAddress);
                o.put("uuid", account.mCompatibilityUuid);
                o.put("isDefault", account.mIsDefault);
                o.put("storeUri", account.getStoreUri(context));
                list.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNTS, list.toString()).commit();
    }
}
