/*
 * Drains the provider's pendingQueue one ContentValues at a time into the settings table. Once the
 * queue is empty, it nulls provider.writer under queueLock and ends.
 */
package com.ixrotix.providers;

import android.content.ContentValues;
import android.content.Intent;

import ixrotix.util.EtpLog;

public class SettingsWriterThread extends Thread {
    final EtpSettingsProvider provider;
    public SettingsWriterThread(EtpSettingsProvider settingsProvider) {
        provider = settingsProvider;
    }

    @Override
    public void run() {

        while (true) {
            ContentValues values = null;
            synchronized (provider.pendingQueue) {
                if (!provider.pendingQueue.isEmpty()) {
                    values = (ContentValues) provider.pendingQueue.removeFirst();
                }
            }

            if (values == null) {
                synchronized (provider.queueLock) {
                    provider.writer = null;
                }
                break;
            }

            //init is complete here
            boolean init = values.getAsString("name").equals("com.ixrotix.app.launcher.account_type");

            // Every queued entry needs a name value, since the check above calls equals on it. The
            // row is written before the INIT_DONE broadcast, so receivers can already read the
            // account type setting.
            provider.writableDatabase().replace("settings", "settings", values);

            if (init) {
                EtpLog.info("EtpSettingsProvider", "EtpSettingsProvider ACTION_INIT_DONE");

                Intent intent = new Intent("com.ixrotix.intent.action.INIT_DONE");
                provider.getContext().sendBroadcast(intent);
            }
        }
    }
}
