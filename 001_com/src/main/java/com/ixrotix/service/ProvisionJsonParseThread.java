/*
 * Waits one second, parses the JSON text into the activity as an array of enterprise apps, marks
 * the activity as awaiting install and calls resumeOrStopInstall(true), all on this worker thread.
 * Null text does nothing. Text that is not a JSON array is logged and leaves the activity
 * unchanged.
 */
package com.ixrotix.service;

import org.json.JSONArray;
import org.json.JSONException;

class ProvisionJsonParseThread extends Thread {

    final String json;
    final AppProvisionActivity activity;

    ProvisionJsonParseThread(AppProvisionActivity appprovisionactivity, String s) {
        super();
        activity = appprovisionactivity;
        json = s;
    }

    @Override
    public void run() {
        if (json == null) return;
        try {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            activity.enterpriseApps = new JSONArray(json);
            activity.awaitingInstall = true;
            activity.resumeOrStopInstall(true);
        } catch (JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }
    }
}
