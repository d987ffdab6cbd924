/*
 * Drives the phone-verification step of the account dialog: 0 marks it done, -1 dismisses the
 * dialog and forwards the failure with arg1 3, and 2 shows a countdown in the title.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;

import ixrotix.util.EtpLog;

class VerifyPhoneUiHandler extends Handler {
    final AccountCreationDialog owner;

    VerifyPhoneUiHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // seccess
                owner.titleText.setText(owner.context.getString(AppStrings.VERIFY_PHONE_TEXT));
                owner.stepThreeIcon.setImageResource(Drawables.OK_ICON);
                break;
            case -1: // fail
                owner.dismiss();
                owner.onFail("mUpdateVerifyPhoneUI");
                // The title is reset to the plain string after the dialog is dismissed, clearing
                // any countdown suffix.
                owner.titleText.setText(owner.context.getString(AppStrings.VERIFY_PHONE_TEXT));
                Message msg0 = Message.obtain();
                msg0.arg1 = 3;
                msg0.arg2 = msg.arg2;
                owner.resultHandler.sendMessage(msg0);
                break;
            case 2: // remain secconds.
                // arg2 holds milliseconds and is shown in whole seconds through integer division;
                // for example, 45900 gives 45s.
                owner.titleText.setText(owner.context.getString(AppStrings.VERIFY_PHONE_TEXT) + "(" + String.valueOf(msg.arg2/1000) + "s)");
                break;
            default:
                EtpLog.verbose(AccountCreationDialog.TAG, "ERROR?");
                break;
        }
    }
}
