/*
 * Click listener that sends the user to the purchase page of the SubscriptionActivity it was built
 * with.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class SubscriptionActionListener implements android.view.View.OnClickListener {

    final SubscriptionActivity activity;

    SubscriptionActionListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPurchasePage();
    }
}
