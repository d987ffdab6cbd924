package com.ixrotix.app.core.activation;

import android.view.View;

import ixrotix.util.DefaultAppHelper;

/**
 * Hands the launcher choice to DefaultAppHelper. No hint toast is started for this action.
 */
class SetLauncherClickListener2 implements View.OnClickListener {
    final SetDefaultPermissionsFragment owner;

    SetLauncherClickListener2(SetDefaultPermissionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DefaultAppHelper.openDefaultSettings(owner.activity, DefaultAppHelper.launcherType);
    }
}
