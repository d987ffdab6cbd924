/*
 * Background thread that initializes the core library and then calls
 * ActivationClient.fetchXmppConfig with the request's domain, device id and parsed private key.
 * The result is stored on the owner's accountData, so later steps read it from there. On success
 * it continues with the owner's loadPolicies.
 */
package com.ixrotix.app.core.activation;

import android.os.Message;

import com.ixrotix.app.core.Strings;

import ixrotix.ics.CryptoUtil;
import ixrotix.init.EtpInitializer;
import ixrotix.util.ActivationClient;
import ixrotix.util.EtpLog;

class FetchSettingsThread extends Thread {
    final AccountCreationDialog owner;

    FetchSettingsThread(AccountCreationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        String server = this.owner.accountData.requestData.fullDomain;
        EtpInitializer.initialize(this.owner.context);
        this.owner.accountData.responseData = ActivationClient.fetchXmppConfig(this.owner.context, this.owner.accountData.requestData.domain, this.owner.accountData.requestData.deviceId, CryptoUtil.parsePrivateKey(this.owner.accountData.requestData.privateKey));
        Message msg;
        // A null result is reported to policyFailHandler with arg1 -1, arg2 2 and a localized
        // message in obj, and loadPolicies is skipped.
        if (this.owner.accountData.responseData == null) {
            EtpLog.info(AccountCreationDialog.TAG, "mLauncherSettings.mLauncherXMPPSettings == null");
            msg = Message.obtain();
            msg.arg1 = -1;
            msg.arg2 = 2;
            msg.obj = this.owner.context.getString(Strings.xmppSettingsUnavailable);
            this.owner.policyFailHandler.sendMessage(msg);
            return;
        }
        this.owner.loadPolicies();
    }
}
