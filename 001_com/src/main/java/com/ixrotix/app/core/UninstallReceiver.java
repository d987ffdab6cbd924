package com.ixrotix.app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrotix.service.EtpAppsManager;

/**
 * The uninstall of the workspace: set once the uninstall screen has started it.
 */
public class UninstallReceiver {

    public static boolean uninstallStarted = false;

    /** Asked for by the settings' uninstall button: opens the uninstall screen and leaves. */
    public static class RequestUninstallActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, EtpAppsManager.UninstallAppsActivity.class));
            finish();
        }
    }
}
