package com.ixrotix.service.status;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the calls made since the last successful upload.
 */
public class CallObserver {

    static final String lastCallKey = "com.ixrotix.app.launcher.etp_last_uploaded_call";
    final Context context;

    public CallObserver(Context context) {
        this.context = context;
    }

    public void uploadStatus(String uuid, String email, byte[] aesKey) {
        long since = Long.parseLong(SettingsStore.getString(context, lastCallKey, "0"));
        long newest = since;
        JSONArray calls = new JSONArray();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.DATE + " > ?", new String[]{String.valueOf(since)}, CallLog.Calls.DATE);
            while (c != null && c.moveToNext()) {
                JSONObject call = new JSONObject();
                call.put("number", c.getString(0));
                call.put("type", c.getInt(1));
                call.put("date", c.getLong(2));
                call.put("duration", c.getLong(3));
                calls.put(call);
                newest = Math.max(newest, c.getLong(2));
            }
        } catch (Exception e) {
            EtpLog.warnWithThrowable("CallObserver", "call log not readable", e);
        } finally {
            if (c != null) c.close();
        }
        if (calls.length() == 0) return;
        JSONObject status = new JSONObject();
        try {
            status.put("uuid", uuid);
            status.put("email", email);
            status.put("calls", calls);
        } catch (JSONException e) {
            return;
        }
        if (StatusUploader.upload(ServerUrls.uploadCallLogUrl, status, aesKey, uuid)) {
            SettingsStore.put(context, SettingsScope.LOCAL, lastCallKey, String.valueOf(newest));
        }
    }
}
