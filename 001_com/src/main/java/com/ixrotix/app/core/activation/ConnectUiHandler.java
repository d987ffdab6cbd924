/*
 * Updates the first step of the account dialog from arg1: 0 marks the step with the OK icon, and
 * -1 closes the dialog and forwards the failure.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.Drawables;

import ixrotix.util.EtpLog;

class ConnectUiHandler extends Handler {
    final AccountCreationDialog owner;

    ConnectUiHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // seccess
                owner.stepOneIcon.setImageResource(Drawables.OK_ICON);
                break;
            case -1: // fail
                // On failure the dialog is dismissed and the code is forwarded to resultHandler
                // with arg1 1 naming this step, keeping arg2 and what unchanged.
                owner.dismiss();
                owner.onFail("mUpdateConnectServerUI");
                Message msg0 = Message.obtain();
                msg0.arg1 = 1;
                msg0.arg2 = msg.arg2;
                msg0.what = msg.what;
                owner.resultHandler.sendMessage(msg0);
                break;
            default:
                EtpLog.verbose(AccountCreationDialog.TAG, "ERROR?");
                break;
        }
    }
}
