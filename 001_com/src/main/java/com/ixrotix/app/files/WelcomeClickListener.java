/*
 * Starts authentication on the welcome activity when any view this listener is attached to is
 * clicked.
 */
package com.ixrotix.app.files;

import android.view.View;

class WelcomeClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeClickListener(final WelcomeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startAuthentication();
    }

}
