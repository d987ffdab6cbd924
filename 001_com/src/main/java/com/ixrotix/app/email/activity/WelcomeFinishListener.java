/*
 * Finishes the Welcome activity when a dialog button is clicked, whichever button it was.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class WelcomeFinishListener implements DialogInterface.OnClickListener {
    final Welcome welcome;

    WelcomeFinishListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        welcome.finish();
    }
}
