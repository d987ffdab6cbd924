/*
 * Click listener that, like SubscriptionActionListener, calls openPurchasePage on its
 * SubscriptionActivity; only the type differs.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class SubscriptionActionListenerAlt implements android.view.View.OnClickListener {

    final SubscriptionActivity activity;
    SubscriptionActionListenerAlt(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPurchasePage();
    }
}
