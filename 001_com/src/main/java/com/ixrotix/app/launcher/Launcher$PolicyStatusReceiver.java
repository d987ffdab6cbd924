/*
 * Applies the browser policy and reacts to policy status broadcasts. On every broadcast it enables
 * exactly one of the browser activity and the browser-disabled activity, according to the stored
 * disable policy. On a bad status it also clears the stored password update time and opens the
 * screen-lock change screen.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;

public class Launcher$PolicyStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        EtpLog.debug("ETPPOLICY", "Broadcast received: " + intent.getAction());
        ComponentName browser = new ComponentName(ctx.getPackageName(), "com.ixrotix.app.browser.BrowserActivity");
        ComponentName browserDisabled = new ComponentName(ctx.getPackageName(), "com.ixrotix.app.browser.BrowserDisabledActivity");
        // With no stored policy the default is "true", so the browser stays disabled until a
        // policy says otherwise; any value other than "true" enables it.
        String disabled = PolicyStore.getPolicyWithDefault(ctx, "com.ixrotix.app.browser.policy.disable", "true");
        if(disabled.equals("true")) {
            // DONT_KILL_APP keeps the running process alive while the components are switched.
            ctx.getPackageManager().setComponentEnabledSetting(browser, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            ctx.getPackageManager().setComponentEnabledSetting(browserDisabled, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            ctx.getPackageManager().setComponentEnabledSetting(browser, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            ctx.getPackageManager().setComponentEnabledSetting(browserDisabled, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        // True only for POLICY_STATUS_BAD; an OK status or any other action skips the lock reset.
        if(!intent.getAction().equals("com.ixrotix.policy.POLICY_STATUS_OK")
                && intent.getAction().equals("com.ixrotix.policy.POLICY_STATUS_BAD")) {
            SettingsStore.put(ctx, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_last_update_time", 0);
            EtpCoreUtil.openChangeScreenLock(ctx);
        }
    }
}
