package com.ixrotix.app.core.activation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-alone host of SetDefaultPermissionsFragment, opened by LauncherLoader and EtpSplash when this setup
 * step is still open after activation. The fragment finishes it once the step is done.
 */
public class SetDefaultPermissions extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetDefaultPermissionsFragment()).commit();
        }
    }
}
