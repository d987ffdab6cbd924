/*
 * Click listener that closes the SubscriptionActivity it holds by calling finish, and does nothing
 * else.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class SubscriptionCloseListener implements android.view.View.OnClickListener {

    final SubscriptionActivity activity;

    SubscriptionCloseListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
