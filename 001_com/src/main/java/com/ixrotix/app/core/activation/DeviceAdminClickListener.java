/*
 * Click handler that opens the system screen asking the user to activate a device administrator,
 * with an explanation text.
 */
package com.ixrotix.app.core.activation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.ixrotix.app.core.AppStrings;

import ixrotix.ServiceNames;

class DeviceAdminClickListener implements View.OnClickListener {
    final SetDefaultAdminFragment owner;

    DeviceAdminClickListener(SetDefaultAdminFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // The admin component is built from the primary package name rather than from the running
        // activity's package, so the request targets that package's EtpAdmin receiver.
        intent.putExtra(
          DevicePolicyManager.EXTRA_DEVICE_ADMIN,
          new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.EtpAdmin"));
        intent.putExtra(
          DevicePolicyManager.EXTRA_ADD_EXPLANATION,
          owner.getString(AppStrings.deviceAdminExplanation));
        owner.activity.startActivity(intent);
    }
}
