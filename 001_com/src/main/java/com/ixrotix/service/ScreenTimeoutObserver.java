/*
 * Watches the system screen timeout and saves its value as the personal timeout in AppPreferences.
 * Each pending count in EtpCoreService.startIdCounter absorbs one change notification without
 * saving. Only at zero is screen_off_timeout read and stored, and 15000 is stored if the read
 * fails. Example: with the counter at 2, two notifications just count it down and the third saves
 * the value.
 */
package com.ixrotix.service;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import ixrotix.util.EtpLog;

class ScreenTimeoutObserver extends ContentObserver {

    final EtpCoreService service;

    public ScreenTimeoutObserver(EtpCoreService etpcoreservice) {
        // new Handler() binds to the constructing thread's looper, so the observer must be built
        // on a thread that has one.
        super(new Handler());
        service = etpcoreservice;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        EtpLog.info("EtpCoreService", (new StringBuilder("ScreenTimeoutValueObserver onChange()")).toString());
        EtpLog.info("EtpCoreService", (new StringBuilder("ScreenTimeoutChangeCounter ")).append(EtpCoreService.startIdCounter).toString());
        if (EtpCoreService.startIdCounter.get() > 0) {
            EtpCoreService.startIdCounter.decrementAndGet();
        } else {
            int personalTimeout = 15000;
            try {
                personalTimeout = Settings.System.getInt(service.getContentResolver(), "screen_off_timeout");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EtpLog.info("EtpCoreService", (new StringBuilder("personalTimeout ")).append(personalTimeout).toString());
            AppPreferences preferences = new AppPreferences(service);
            preferences.setPersonalScreenTimeout(personalTimeout);
        }
    }
}
