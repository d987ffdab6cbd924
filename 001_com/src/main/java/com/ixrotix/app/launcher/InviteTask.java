package com.ixrotix.app.launcher;

import com.ixrotix.service.config.ServerUrls;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

/**
 * Sends the invitation of the activity's e-mail address to the backend's invite URL; message 1
 * (sent) or 0 (failed) goes to the activity's handler.
 */
class InviteTask implements Runnable {
    final InviteActivity activity;

    InviteTask(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int sent = 0;
        try {
            JSONObject request = new JSONObject();
            request.put("uuid", SettingsStore.getString(activity, "com.ixrotix.app.launcher.etp_uuid", ""));
            request.put("email", activity.email);
            HttpResponse response = HttpUtil.postJson(ServerUrls.inviteUrl, request);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                sent = 1;
            }
        } catch (Exception e) {
            EtpLog.warnWithThrowable("InviteActivity", "invitation not sent", e);
        }
        activity.handler.sendEmptyMessage(sent);
    }
}
