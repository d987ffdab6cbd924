package com.ixrotix.service.account;

import android.content.Context;

import com.ixrotix.service.config.LauncherSettings;

/**
 * The device's registration with the backend (its uuid), read from the launcher settings.
 */
public class DeviceIdentity extends LauncherSettings {

    public DeviceIdentity(Context context) {
        super(context);
    }
}
