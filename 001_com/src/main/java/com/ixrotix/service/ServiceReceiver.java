/*
 * Calls the agent service's shutUp for every broadcast it receives, without checking the action.
 * Which broadcasts arrive depends on how it is registered.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Forwards received broadcasts to the service's shutdown handling.</p>
 */
class ServiceReceiver extends BroadcastReceiver {
    final EtpAgentService service;

    ServiceReceiver(EtpAgentService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.shutUp();
    }
}
