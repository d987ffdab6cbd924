package com.ixrotix.service.status;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Whether the app's device administrator (com.ixrotix.app.core.EtpAdmin) is active.
 */
public class DeviceStatus {

    public static boolean isDeviceAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(context, "com.ixrotix.app.core.EtpAdmin"));
    }
}
