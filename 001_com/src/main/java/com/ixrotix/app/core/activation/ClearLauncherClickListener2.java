/*
 * Click handler for the launcher button when a preferred launcher component is found: it clears
 * that package's default and starts a repeating hint toast tagged clear_launcher, which stays up
 * only while the app details screen is on top.
 */
package com.ixrotix.app.core.activation;

import android.content.ComponentName;
import android.view.View;

import com.ixrotix.app.core.AppStrings;

import ixrotix.util.DefaultAppHelper;

class ClearLauncherClickListener2 implements View.OnClickListener {
    final SetDefaultPermissionsFragment owner;
    final ComponentName component;

    ClearLauncherClickListener2(SetDefaultPermissionsFragment owner, ComponentName component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public void onClick(View v) {
        DefaultAppHelper.clearDefault(owner.activity, component.getPackageName());

        owner.showPersistentToast(owner.activity,
          owner.getString(AppStrings.clearLauncherHint),
          "clear_launcher");
    }
}
