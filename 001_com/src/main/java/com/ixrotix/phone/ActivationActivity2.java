package com.ixrotix.phone;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The screen that shows a progress dialog while a ResultTask reads its value, and hides it when the
 * result is delivered.
 */
class ActivationActivity2 extends Activity {

    ProgressDialog progress;

    void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
