/*
 * Uploads a terms acceptance in the background. It builds a JSON body with the stored uuid and the
 * acceptance timestamp and posts it to the acceptance URL with 60-second timeouts. It only logs
 * whether the status was 200, and nothing is retried or reported back to the screen.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.service.config.ServerUrls;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

class TosUploadThread extends Thread {

    final TermOfUseAcceptListener owner;
    final long timestamp;

    TosUploadThread(TermOfUseAcceptListener owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        String uuid = SettingsStore.getString(owner.termOfUse, "com.ixrotix.app.launcher.etp_uuid", "");
        JSONObject jsonrequest = new JSONObject();
        try {
            jsonrequest.put("uuid", uuid);
            jsonrequest.put("tos_ts", timestamp);
        } catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        String url = ServerUrls.acceptTosUrl;
        // 60000 ms is used for both timeouts.
        int timeout = 60000;

        HttpResponse resp = HttpUtil.postJsonWithTimeouts(url, jsonrequest, timeout, timeout);
        // A null response counts as a failure just like a non-200 status.
        if( resp != null && resp.getStatusLine().getStatusCode()==200)
        {
            EtpLog.info("TermOfUse", "success");
        } else {
            EtpLog.info("TermOfUse", "error when upload tos!");
        }

    }
}
