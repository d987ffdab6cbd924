/*
 * Binds to the account manager as an authenticator. Only a bind with ACTION_AUTHENTICATOR_INTENT
 * gets the binder of a new EasAccountAuthenticator; any other action gets null.
 */
package com.ixrotix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class EasAuthenticatorService extends Service {

	Context context;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = new EasAccountAuthenticator(this, this).getIBinder();
        return ret;
    }
}
