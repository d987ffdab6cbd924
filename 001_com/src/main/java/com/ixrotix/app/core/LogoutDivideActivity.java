/*
 * Registers itself under the logout key in ActivityRegistry, then immediately calls
 * EtpCoreUtil.exitToHome; onDestroy removes that same registration before the superclass teardown.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.os.Bundle;

import ixrotix.util.ActivityRegistry;
import ixrotix.util.EtpCoreUtil;

public class LogoutDivideActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity("logout", this);
        EtpCoreUtil.exitToHome(this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity("logout", this);
        super.onDestroy();
    }
}
