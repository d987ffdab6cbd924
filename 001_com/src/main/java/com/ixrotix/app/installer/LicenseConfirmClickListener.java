/*
 * On a click, asks the user to confirm the license in a dialog whose accept button hands off to
 * AcceptLicenseListener and whose cancel button only closes the dialog.
 */
package com.ixrotix.app.installer;

import android.app.AlertDialog;
import android.view.View;

import com.ixrotix.app.core.AppStrings;

class LicenseConfirmClickListener implements View.OnClickListener {
    final LicenseAlertActivity activity;

    LicenseConfirmClickListener(LicenseAlertActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back and touches outside the dialog do not dismiss it.
        builder.setMessage(activity.getString(AppStrings.licenseConfirmMessage)).setCancelable(false).setPositiveButton(activity.getString(AppStrings.licenseAccept), new AcceptLicenseListener(this)).setNegativeButton(activity.getString(AppStrings.cancel), new CancelDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
        alert.getWindow().clearFlags(134217728);
    }
}
