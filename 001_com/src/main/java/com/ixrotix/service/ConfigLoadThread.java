/*
 * Runs SettingsSync.regularBackup2 for the given context on its own thread. The stored receiver
 * reference is not used here.
 */
package com.ixrotix.service;

import android.content.Context;

import ixrotix.util.SettingsSync;

class ConfigLoadThread extends Thread {
    final EtpAgentReceiver receiver;
    final Context context;

    ConfigLoadThread(EtpAgentReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        SettingsSync.regularBackup2(context);
    }
}
