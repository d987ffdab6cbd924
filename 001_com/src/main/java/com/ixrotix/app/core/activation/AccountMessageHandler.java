/*
 * Handler tied to one CreateAccount screen; handleMessage only tests arg1 against zero and changes
 * no state or view.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class AccountMessageHandler extends Handler {
    final CreateAccount account;

    AccountMessageHandler(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.arg1 != 0) {
        }
    }
}
