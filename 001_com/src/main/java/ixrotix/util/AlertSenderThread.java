/*
 * Background thread that stores one alert's JSON form in the local settings scope under a fixed
 * key, so the write runs off the caller's thread once start is called.
 */
package ixrotix.util;

import android.content.Context;

import ixrotix.alert.WarnAlertState;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

final class AlertSenderThread extends Thread {
    final Context context;
    final WarnAlertState alertInfo;

    AlertSenderThread(Context context, WarnAlertState alertInfo) {
        this.context = context;
        this.alertInfo = alertInfo;
    }

    public void run() {
        SettingsStore.put(this.context, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.etpalert", this.alertInfo.toJson());
    }
}
