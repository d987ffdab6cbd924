package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.Drawables;

import ixrotix.util.DebugBroadcaster;
import ixrotix.util.EtpLog;
import ixrotix.util.ExchangeConfig;

/**
 * Step-two UI for mail verification. A failure forwards arg2, what and obj to resultHandler, with
 * arg1 2 naming this step.
 */
class VerifyMailUiHandler extends Handler {
    final ActivationController owner;

    VerifyMailUiHandler(ActivationController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // seccess
                owner.stepTwoIcon.setImageResource(Drawables.OK_ICON);
                // Once mail is verified, the account check service binding is released.
                owner.context.unbindService(owner.serviceConnection);
                break;
            case -1: // fail
                owner.dismiss();
                owner.onFail("mUpdateVerifyMailUI");
                Message msg0 = Message.obtain();
                msg0.arg1 = 2;
                msg0.arg2 = msg.arg2;
                msg0.what = msg.what;
                msg0.obj = msg.obj;

                owner.resultHandler.sendMessage(msg0);
                // Failure code 5 skips both the config logging and the debug broadcast.
                if (msg0.arg2 != 5) {
                    // Config details are logged only when obj is an ExchangeConfig. Other payloads
                    // are forwarded as they are.
                    if (msg.obj instanceof ExchangeConfig) {
                        ExchangeConfig config = (ExchangeConfig) msg.obj;
                        EtpLog.infoIfEnabled(ActivationController.TAG, "email:" + config.email);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "easProtocolVersion:" + config.easProtocolVersion);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "email_domain:" + config.emailDomain);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "exchangeDomain:" + config.exchangeDomain);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "exchangeHost:" + config.exchangeHost);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "exchangeLogin:" + config.exchangeLogin);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "exchangeUserName:" + config.exchangeUserName);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "raw_username:" + config.rawUsername);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "exchange_guardian:" + config.exchangeGuardian);
                        if(config.exchangeDomains !=null)
                            EtpLog.infoIfEnabled(ActivationController.TAG, "exchangeDomains:" + config.exchangeDomains.toString());
                        EtpLog.infoIfEnabled(ActivationController.TAG, "isCustomExchangeInfo:" + owner.setupInfo.customExchangeInfo);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "sslRequired:" + config.sslRequired);
                        EtpLog.infoIfEnabled(ActivationController.TAG, "trustCertificates:" + config.trustCertificates);

                    }
                    DebugBroadcaster.sendDebugMessage(owner.context, "Activation Fail ( " + owner.setupInfo.email.split("@")[1] + " - " + owner.setupInfo.email + " )");
                   }
                break;
            default:
                EtpLog.verbose(ActivationController.TAG, "ERROR?");
                break;

        }
    }
}
