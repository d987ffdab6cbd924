package com.ixrotix.app.email.activity.setup;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrotix.app.email.SecurityPolicy;

/** Asks the user to activate the device administrator; AccountSecurity gets the answer (request 1). */
class ConfirmListener implements DialogInterface.OnClickListener {
    final AccountSecurity activity;

    ConfirmListener(AccountSecurity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, SecurityPolicy.getInstance(activity).getAdminComponent());
        activity.startActivityForResult(intent, 1);
    }
}
