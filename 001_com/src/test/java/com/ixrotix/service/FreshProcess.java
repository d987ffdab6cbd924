package com.ixrotix.service;

import ixrotix.data.AccountStatus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: each test starts as a fresh process would. The app's statics (the cached
 * preferences, the key in the core service's memory, the kept backup key, the settings cache) outlive a test in the
 * same JVM, so they are cleared before the Application is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppPreferences.preferences = null;
        AppPreferences.preferenceEditor = null;
        EtpCoreService.clearCachedState();
        AccountStatus.backupKey = "";
        // private statics: the settings provider's value cache
        try {
            java.lang.reflect.Field cache = com.ixrotix.providers.EtpSettingsProvider.class.getDeclaredField("cache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            // the agent's link to the backend (its poller thread ends once it is no longer the current one)
            for (String name : new String[] {"started", "connected", "deviceValid"}) {
                java.lang.reflect.Field flag = MdmConnection.class.getDeclaredField(name);
                flag.setAccessible(true);
                flag.setBoolean(null, false);
            }
            java.lang.reflect.Field poller = MdmConnection.class.getDeclaredField("poller");
            poller.setAccessible(true);
            poller.set(null, null);
            // the settings databases' helpers, which hold the last test's files
            for (String name : new String[] {"instance", "backupInstance"}) {
                java.lang.reflect.Field helper = com.ixrotix.providers.SettingsDatabaseHelper.class.getDeclaredField(name);
                helper.setAccessible(true);
                helper.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
