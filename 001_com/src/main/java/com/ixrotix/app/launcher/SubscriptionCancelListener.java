/*
 * When the dialog is cancelled, posts message 2, which SubscriptionHandler handles by dismissing
 * the progress dialog and finishing the activity.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;

class SubscriptionCancelListener implements DialogInterface.OnCancelListener {

    final SubscriptionActivity activity;
    SubscriptionCancelListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.handler.sendEmptyMessage(2);
    }
}
