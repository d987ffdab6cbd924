/*
 * Handles save-settings results for the creation dialog: arg1 0 marks step five complete, while -1
 * closes the dialog, records the failure and forwards arg2 to the owner's resultHandler as a
 * stage-5 message.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.Drawables;

import ixrotix.util.EtpLog;

class SaveResultHandler extends Handler {
    final AccountCreationDialog owner;

    SaveResultHandler(AccountCreationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            // Dismiss and onFail run before the message is forwarded, so the dialog is already
            // gone when the error is handled.
            case -1:
                this.owner.dismiss();
                this.owner.onFail("mUpdateSaveSettingUI");
                Message saveSettingsMessage = Message.obtain();
                saveSettingsMessage.arg1 = 5;
                saveSettingsMessage.arg2 = msg.arg2;
                this.owner.resultHandler.sendMessage(saveSettingsMessage);
                return;
            case 0:
                this.owner.stepFiveIcon.setImageResource(Drawables.stepComplete);
                return;
            default:
                EtpLog.verbose(AccountCreationDialog.TAG, "ERROR?");
                return;
        }
    }
}
