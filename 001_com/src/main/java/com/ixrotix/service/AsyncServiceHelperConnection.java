/*
 * Connection callbacks for AsyncServiceHelper. On connect the proxy is stored before the lock is
 * signalled, so the thread waiting in getService finds it set; on disconnect the field is cleared
 * and the next getService binds again.
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class AsyncServiceHelperConnection implements ServiceConnection {

    AsyncServiceHelperConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("EtpAsyncServiceHelper", "Account checking service connected!");
        AsyncServiceHelper.service = EtpAsyncServiceStub.asInterface(service);
        AsyncServiceHelper.lock.signal();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AsyncServiceHelper.service = null;
    }
}
