/*
 * Runs off the UI thread: it clears the stored launcher UUID setting and posts the activated
 * account's email, together with the opt-in checkbox state, to the opt-in URL.
 */
package com.ixrotix.app.core.activation;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EmailAccount;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

class UpdateEmailOptinThread extends Thread {
    final FinishActivationFragment fragment;

    UpdateEmailOptinThread(FinishActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The UUID key is reset to an empty string before the post, whatever the post's outcome.
        SettingsStore.put(fragment.activity, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_uuid", "");

        JSONObject jo = new JSONObject();
        try {
            // email
            EmailAccount deviceInfo = ActivationManager.getInstance(fragment.activity).getAccountInfo();
            String email = deviceInfo.username;
            // optin
            boolean optinStatus = fragment.isOptinChecked();
            jo.put("email", email);
            jo.put("email_optin", optinStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both numeric arguments are 60000; the response is not inspected.
        HttpUtil.postJsonWithTimeouts(ServerUrls.updateEmailOptinUrl, jo, 60000, 60000);

        EtpLog.info("FinishActivation", "UPDATE_EMAIL_OPTIN_URL finished");
    }
}
