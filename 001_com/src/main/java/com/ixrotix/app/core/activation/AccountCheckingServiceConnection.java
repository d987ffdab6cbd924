/*
 * Keeps the activity's accountCheckingService field in step with the binding: on connect it holds
 * the interface wrapped around the binder, and on disconnect it is set to null. If the connection
 * drops while the activity is at the email setup step, startAccountChecking is called to bind
 * again, so that step is not left without a service.
 */
package com.ixrotix.app.core.activation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ixrotix.app.email.service.AccountCheckingServiceStub;

class AccountCheckingServiceConnection implements ServiceConnection {
    final ActivationActivity activity;

    AccountCheckingServiceConnection(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("MDM - ActivationActivity", "Account checking service connected!");
        this.activity.accountCheckingService = AccountCheckingServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i("MDM - ActivationActivity", "Account checking service disconnected!");
        this.activity.accountCheckingService = null;
        if (this.activity.progress == ActivationProgress.PROGRESS_SETUP_EMAIL) {
            Log.i("MDM - ActivationActivity", "onServiceDisconnected reconnect");
            this.activity.startAccountChecking();
        }

    }
}
