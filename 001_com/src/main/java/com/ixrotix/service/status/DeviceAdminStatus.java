package com.ixrotix.service.status;

import android.content.Context;

/**
 * The device-administrator state under the name that the settings screen uses.
 */
public class DeviceAdminStatus extends DeviceStatus {

    public static boolean isAdminActive(Context context) {
        return isDeviceAdmin(context);
    }
}
