package com.ixrotix.service.status;

import android.content.Context;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.data.PolicyStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the device-administrator state and the applied policy's names.
 */
public class AdminObserver {

    final Context context;

    public AdminObserver(Context context) {
        this.context = context;
    }

    public void uploadStatus(String uuid, String email, String configId, String xmppId, byte[] aesKey) {
        JSONObject status = new JSONObject();
        try {
            status.put("uuid", uuid);
            status.put("email", email);
            status.put("config_id", configId);
            status.put("xmpp_id", xmppId);
            status.put("device_admin", DeviceStatus.isDeviceAdmin(context));
            status.put("company_name", PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.policy.company_name", ""));
            status.put("policy_name", PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.policy.policy_name", ""));
        } catch (JSONException e) {
            return;
        }
        StatusUploader.upload(ServerUrls.uploadPolicySettingUrl, status, aesKey, uuid);
    }
}
