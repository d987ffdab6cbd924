/*
 * Handles the accept button of the license confirmation dialog: it saves the accepted license
 * version, starts the launcher switch and closes the license activity.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixrotix.app.core.AppStrings;

import ixrotix.util.LauncherIntents;

class AcceptLicenseListener implements DialogInterface.OnClickListener {
    final LicenseConfirmClickListener outer;

    AcceptLicenseListener(LicenseConfirmClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        outer.activity.loaded = true;
        SharedPreferences preferences = outer.activity.getSharedPreferences("license", 1);
        // The version comes from a string resource, so a non-numeric value throws
        // NumberFormatException before anything is saved.
        int version = Integer.parseInt(outer.activity.getString(AppStrings.licenseVersion));
        // commit writes synchronously, so the version is stored before the activity finishes.
        preferences.edit().putInt("license_version", version).commit();
        LauncherIntents.startSwitchLauncher(outer.activity, LicenseAlertActivity.isFromMdm);
        outer.activity.finish();
    }
}
