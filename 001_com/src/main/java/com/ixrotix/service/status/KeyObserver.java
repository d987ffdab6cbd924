package com.ixrotix.service.status;

import android.content.Context;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.data.AccountStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads whether the workspace database is unlocked (its key is held by the core service).
 */
public class KeyObserver {

    final Context context;

    public KeyObserver(Context context) {
        this.context = context;
    }

    public void uploadStatus(String uuid, byte[] aesKey) {
        JSONObject status = new JSONObject();
        try {
            status.put("uuid", uuid);
            status.put("db_unlocked", AccountStatus.getCurrentKey(context).length() > 0);
        } catch (JSONException e) {
            return;
        }
        StatusUploader.upload(ServerUrls.uploadStatusUrl, status, aesKey, uuid);
    }
}
