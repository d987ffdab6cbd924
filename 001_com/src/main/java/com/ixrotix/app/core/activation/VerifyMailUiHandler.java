/*
 * Updates the mail-verification step of the account dialog from arg1. On 0 it shows the OK icon
 * and unbinds the account-checking service. On -1 it dismisses the dialog and forwards the failure
 * to resultHandler, and for any failure code other than 5 it logs the Exchange settings and sends
 * a debug broadcast.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.Drawables;

import ixrotix.util.DebugBroadcaster;
import ixrotix.util.EtpLog;
import ixrotix.util.ExchangeConfig;

class VerifyMailUiHandler extends Handler {
    final AccountCreationDialog owner;

    VerifyMailUiHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // seccess
                owner.stepTwoIcon.setImageResource(Drawables.OK_ICON);
                // unbindService must receive the same ServiceConnection object that was passed to
                // bindService, here owner.serviceConnection.
                owner.context.unbindService(owner.serviceConnection);
                break;
            case -1: // fail
                owner.dismiss();
                owner.onFail("mUpdateVerifyMailUI");
                Message msg0 = Message.obtain();
                // arg1 2 marks this step for resultHandler; arg2, what and obj are copied so the
                // receiver sees the original failure code and payload.
                msg0.arg1 = 2;
                msg0.arg2 = msg.arg2;
                msg0.what = msg.what;
                msg0.obj = msg.obj;

                owner.resultHandler.sendMessage(msg0);
                if (msg0.arg2 != 5) {
                    // Settings are logged only when obj holds an ExchangeConfig, and each line
                    // goes through infoIfEnabled.
                    if (msg.obj instanceof ExchangeConfig) {
                        ExchangeConfig config = (ExchangeConfig) msg.obj;
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "email:" + config.emailAddress);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "easProtocolVersion:" + config.easProtocolVersion);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "email_domain:" + config.domain);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchangeDomain:" + config.exchangeDomain);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchangeHost:" + config.exchangeHost);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchangeLogin:" + config.exchangeUser);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchangeUserName:" + config.exchangeUser);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "raw_username:" + config.rawUsername);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchange_guardian:" + config.exchangeGuardian);
                        if(config.exchangeDomains !=null)
                            EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "exchangeDomains:" + config.exchangeDomains.toString());
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "isCustomExchangeInfo:" + owner.setupInfo.enabled);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "sslRequired:" + config.useSsl);
                        EtpLog.infoIfEnabled(AccountCreationDialog.TAG, "trustCertificates:" + config.acceptAllSslCerts);

                    }
                    DebugBroadcaster.sendDebugMessage(owner.context, "Activation Fail ( " + owner.setupInfo.username.split("@")[1] + " - " + owner.setupInfo.username + " )");
                   }
                break;
            default:
                EtpLog.verbose(AccountCreationDialog.TAG, "ERROR?");
                break;

        }
    }
}
