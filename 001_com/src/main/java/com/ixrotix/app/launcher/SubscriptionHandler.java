/*
 * Acts on result codes for SubscriptionActivity. Code 0 shows the subscription views, 1 shows a
 * no-subscription toast and closes, and 2 just closes. Each case first dismisses the progress
 * dialog if it is showing, and any other code is ignored.
 */
package com.ixrotix.app.launcher;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SubscriptionHandler extends Handler {

    final SubscriptionActivity activity;

    SubscriptionHandler(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes 0 and 1 come from SubscriptionCheckThread and code 2 from
        // SubscriptionCancelListener.
        if (message.what == 0) {
            // Exceptions in each case are only printed, so none of them is rethrown to the Looper.
            try {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                activity.populateViews();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (message.what == 1) {
            try {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                Toast.makeText(activity, activity.getString(StringIds.noSubscriptionInfo), Toast.LENGTH_SHORT).show();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.what == 2) {
            try {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
