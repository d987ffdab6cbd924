package com.ixrotix.service.status;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrotix.service.config.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the phone's network and SIM state for the agent's status upload.
 */
public class TelephonyObserver {

    final Context context;

    public TelephonyObserver(Context context) {
        this.context = context;
    }

    public void uploadStatus(String uuid, String email, byte[] aesKey) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject status = new JSONObject();
        try {
            status.put("uuid", uuid);
            status.put("email", email);
            if (tm != null) {
                status.put("phone_type", tm.getPhoneType());
                status.put("sim_state", tm.getSimState());
                status.put("network_operator", tm.getNetworkOperatorName());
                status.put("roaming", tm.isNetworkRoaming());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        StatusUploader.upload(ServerUrls.uploadStatusUrl, status, aesKey, uuid);
    }
}
