/*
 * Click listener that finishes the AboutActivity it was built with, whichever view is clicked.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {
    final AboutActivity activity;

    FinishActivityListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
