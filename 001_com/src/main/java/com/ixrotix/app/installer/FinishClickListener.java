/*
 * View click listener that finishes the license activity when the view it is attached to is
 * clicked.
 */
package com.ixrotix.app.installer;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final LicenseAlertActivity activity;

    FinishClickListener(LicenseAlertActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
