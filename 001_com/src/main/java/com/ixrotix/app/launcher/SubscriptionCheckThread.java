/*
 * Does the subscription lookup for SubscriptionActivity off the UI thread. It reads the stored
 * account email and asks SubscriptionUtil to refresh the subscription data. It then parses the
 * stored subscription JSON into activity.license and posts code 0 to the activity's handler if
 * parsing succeeds, or 1 if the JSON is missing or unparsable.
 */
package com.ixrotix.app.launcher;

import android.util.Log;

import ixrotix.data.SettingsStore;
import ixrotix.util.ServerResponseException;
import ixrotix.util.SubscriptionException;
import ixrotix.util.SubscriptionInfo;
import ixrotix.util.SubscriptionUtil;

class SubscriptionCheckThread extends Thread {
    final SubscriptionActivity activity;
    SubscriptionCheckThread(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.email = SettingsStore.getString(activity, "com.ixrotix.app.launcher.etp_account_email", null);

        // Refresh failures are only logged, and any JSON already stored from an earlier refresh is
        // still used.
        try {
            SubscriptionUtil.checkSubscriptionUpdate(activity, activity.email);
        } catch (ServerResponseException serverResponseException) {
            Log.d("SubscriptionActivity", "ServerNoResponseException=" + serverResponseException.getMessage());
        } catch (SubscriptionException subscriptionException) {
            Log.d("SubscriptionActivity", "ParseServerMessageException=" + subscriptionException.getMessage());
        }

        String subscriptionInfoJson = SettingsStore.getString(activity, "com.ixrotix.subscription", null);
        // Starts at the failure code, so only a successfully parsed license changes it to 0.
        int code = 1;
        if (subscriptionInfoJson != null) {
            activity.license = SubscriptionInfo.fromJson(subscriptionInfoJson);
            if (activity.license != null) {
                code = 0;
            }
        }

        Log.i("SubscriptionActivity", "result code=" + code);
        // The result goes through the handler, so the views are handled on the handler's thread
        // and not on this one.
        activity.handler.sendEmptyMessage(code);
    }
}
