package com.ixrotix.service;

import ixrotix.data.AccountStatus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: each test starts as a fresh process would. The app's statics (the cached
 * preferences, the key in the core service's memory, the kept backup key) outlive a test in the
 * same JVM, so they are cleared before the Application is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppPreferences.preferences = null;
        AppPreferences.preferenceEditor = null;
        EtpCoreService.clearCachedState();
        AccountStatus.backupKey = "";
    }
}
