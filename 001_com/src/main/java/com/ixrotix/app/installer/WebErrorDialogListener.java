/*
 * Button listener for the page load error dialog; it finishes the license activity that the web
 * client belongs to.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;

class WebErrorDialogListener implements DialogInterface.OnClickListener {
    final LicenseWebViewClient outer;

    WebErrorDialogListener(LicenseWebViewClient outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        outer.activity.finish();
    }
}
