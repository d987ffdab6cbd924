/*
 * On arg1 0 marks the policy step as passed and starts a HostConnectThread to verify the mail
 * host; any other arg1 just dismisses the dialog.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class ConnectionResultHandler extends Handler {
    final AccountCreationDialog owner;

    ConnectionResultHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 0) { // check valid
            Message msg0 = Message.obtain();
            msg0.arg1 = 0;
            owner.policyHandler.sendMessage(msg0);
            new HostConnectThread(this).start();
        } else
            owner.dismiss();
    }
}
