/*
 * Binding callbacks for the core service. On connect the binder is wrapped as a proxy and
 * published in EtpCoreService.coreService; on disconnect that field is set back to null, so code
 * that uses it must check for null.
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ixrotix.util.EtpLog;

final class CoreServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        EtpLog.info("EtpCoreService", (new StringBuilder("onServiceConnected, setting sServiceSingleton")).toString());
        EtpCoreService.coreService = com.ixrotix.service.EtpCoreServiceStub.asInterface(ibinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        EtpLog.info("EtpCoreService", (new StringBuilder("onServiceDisconnected, setting sServiceSingleton to null")).toString());
        EtpCoreService.coreService = null;
    }
}
