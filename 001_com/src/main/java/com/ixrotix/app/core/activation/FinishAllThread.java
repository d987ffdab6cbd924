/*
 * Turns EtpCoreUtil's mode off, waits, dismisses the owner dialog and then posts arg1 0 to the
 * owner's resultHandler.
 */
package com.ixrotix.app.core.activation;

import android.os.Message;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

class FinishAllThread extends Thread {
    final AccountCreationDialog owner;

    FinishAllThread(AccountCreationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        EtpCoreUtil.setEtpMode(this.owner.context, false);
        EtpLog.verbose(AccountCreationDialog.TAG, "finishAll");
        try {
            // The 3000 ms pause keeps the dialog up before it is dismissed; an interrupt only
            // prints the trace and cuts the wait short.
            sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.owner.dismiss();
        Message msg = Message.obtain();
        msg.arg1 = 0;
        this.owner.resultHandler.sendMessage(msg);
    }
}
