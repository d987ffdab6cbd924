/*
 * Keeps EtpAgentManager.agentService in step with the binding. It is set from the binder on
 * connect and cleared on disconnect, both under EtpAgentManager.lock.
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AgentServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (EtpAgentManager.lock) {
            // An existing proxy is kept. After a disconnect has cleared it, the next connect sets
            // it again.
            if (EtpAgentManager.agentService == null) {
                EtpAgentManager.agentService = EtpAgentServiceStub.asInterface(iBinder);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        synchronized (EtpAgentManager.lock) {
            EtpAgentManager.agentService = null;
        }
    }
}
