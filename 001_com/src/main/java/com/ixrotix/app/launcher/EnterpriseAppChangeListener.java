/*
 * A broadcast receiver that, for an activated account, stores false for the launcher's
 * enterprise-app uninstall check when AppUtils reports no non-policy apps.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AppUtils;

public class EnterpriseAppChangeListener extends BroadcastReceiver {
    static String TAG = "EnterpriseAppChangeListener";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(AccountStatus.isActivated(context)){
            // When non-policy apps remain, or the account is not activated, the stored flag is
            // left as it was.
            if(AppUtils.hasNonPolicyApps(context) == false){
                SettingsStore.put(context, SettingsScope.LAUNCHER,
                        "com.ixrotix.app.launcher.need_check_uninstall_enterprise_app", false);
            }
        }

    }
}
