/*
 * Call-log button handler used when no preferred call-log component is found: it opens the system
 * default-app settings for the call-log type.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

import ixrotix.util.DefaultAppHelper;

class SetCallLogClickListener2 implements View.OnClickListener {
    final SetDefaultPermissionsFragment owner;

    SetCallLogClickListener2(SetDefaultPermissionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DefaultAppHelper.openDefaultSettings(owner.activity, DefaultAppHelper.calllogType);
    }
}
