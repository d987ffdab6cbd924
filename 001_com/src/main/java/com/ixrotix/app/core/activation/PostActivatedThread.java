/*
 * Background thread that reports a successful activation to the server. It builds a JSON body with
 * the stored device uuid and the current time in milliseconds, and decodes the stored Base64
 * device key. It then posts the body encrypted with that key, passing the uuid as well, with both
 * timeouts at 60000 ms. The response is not checked; only the finish is logged.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;
import android.util.Base64;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class PostActivatedThread extends Thread {

    final Context context;

    PostActivatedThread(Context context1) {
        context = context1;
    }

    @Override
    public void run() {
        String uuid = SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_uuid", "");

        JSONObject successActivatedJson = new JSONObject();
        try {
            successActivatedJson.put("uuid", uuid);
            successActivatedJson.put("last_activated", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String keyStr = SettingsStore.getString(context, "com.ixrotix.app.etp_device_aes_key", null);
        byte[] encKey = Base64.decode(keyStr, Base64.DEFAULT);

        HttpUtil.postEncryptedWithTimeouts(com.ixrotix.service.config.ServerUrls.successActivatedUrl, successActivatedJson, encKey, uuid, 1000*60, 1000*60);
        EtpLog.info("ETPSetDefault", "POST_ACTIVATED_URL finished");
    }
}
