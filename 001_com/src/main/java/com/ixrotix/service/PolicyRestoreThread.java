/*
 * Fetches settings from the server URL and applies them on its own named thread. When signalLatch
 * is set, it counts down MdmCommandUtil.commandLatch whether or not the fetch succeeded. On
 * success it also stores the policy log id as a POLICY setting.
 */
package com.ixrotix.service;

import android.content.Context;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.MdmCommandUtil;
import ixrotix.util.SettingsSync;

class PolicyRestoreThread extends Thread {
    final EtpAgentService service;
    final Context context;
    final String serverUrl;
    final String policyLogId;
    final boolean signalLatch;

    PolicyRestoreThread(EtpAgentService service, String name, Context context, String serverUrl, String policyLogId, boolean signalLatch) {
        super(name);
        this.service = service;
        this.context = context;
        this.serverUrl = serverUrl;
        this.policyLogId = policyLogId;
        this.signalLatch = signalLatch;
    }

    @Override
    public void run() {
        boolean restoredPoliciesFromServer = SettingsSync.fetchAndApplySettings(context, serverUrl, null, false, policyLogId);
        EtpLog.debug("MDM - EtpAgentService", "restoredPoliciesFromServer: " + restoredPoliciesFromServer);
        // release the command latch
        if (signalLatch) {
            // The countdown comes before the id is stored, so a waiting thread may resume before
            // the id is saved.
            MdmCommandUtil.commandLatch.countDown();
            EtpLog.debug("MDM - EtpAgentService", "sCountDownLatch.countDown();");
            // The id is stored only inside the signalLatch branch. Without the flag, a successful
            // restore saves no id.
            if (restoredPoliciesFromServer) {
                SettingsStore.put(context,
                        SettingsScope.POLICY, "com.ixrotix.app.policy.policylog_id", policyLogId);
            }
        }
    }
}
