/*
 * Callback that reposts each status code it receives as a Message on the running MDMService's
 * handler; codes that arrive while no instance exists are logged and dropped.
 */
package com.ixrotix.mdm;

import android.os.Message;
import android.util.Log;

final class ProcessCallback
extends MDMCallbackStub {
    ProcessCallback() {
    }

    @Override
    public void onStatus(int msg) {
        Log.d("MDM - MDMService", "onProcess: " + msg);
        if (MDMService.instance == null) {
            Log.d("MDM - MDMService", "INSTANCE is null");
            return;
        }
        Message message = new Message();
        message.what = msg;
        MDMService.instance.handler.sendMessage(message);
    }
}
