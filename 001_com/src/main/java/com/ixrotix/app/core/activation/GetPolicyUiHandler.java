/*
 * Updates the fourth step of the account dialog from arg1: 0 shows the OK icon, and -1 dismisses
 * the dialog and reports the failure.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.Drawables;

import ixrotix.util.EtpLog;

class GetPolicyUiHandler extends Handler {
    final AccountCreationDialog owner;

    GetPolicyUiHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // seccess
                owner.stepFourIcon.setImageResource(Drawables.OK_ICON);
                break;
            case -1: // fail
                // The failure is passed to resultHandler with arg1 4 for this step, keeping arg2
                // and obj; unlike the connect step, what is not copied.
                owner.dismiss();
                owner.onFail("mUpdateGetPolicyUI");
                Message msg0 = Message.obtain();
                msg0.arg1 = 4;
                msg0.arg2 = msg.arg2;
                msg0.obj = msg.obj;
                owner.resultHandler.sendMessage(msg0);
                break;
            default:
                EtpLog.verbose(AccountCreationDialog.TAG, "ERROR?");
                break;
        }
    }
}
