/*
 * Fans each handled message out to every callback registered on the owning service, passing
 * msg.what as the status code.
 */
package com.ixrotix.mdm;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class BroadcastHandler
extends Handler {
    final MDMService service;

    BroadcastHandler(MDMService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // beginBroadcast and finishBroadcast must be paired; a RemoteException from one callback
        // is printed and the loop moves on to the next one.
        int N = this.service.callbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                MDMCallback callback = (MDMCallback)this.service.callbacks.getBroadcastItem(i);
                callback.onStatus(msg.what);
                continue;
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        this.service.callbacks.finishBroadcast();
    }
}
