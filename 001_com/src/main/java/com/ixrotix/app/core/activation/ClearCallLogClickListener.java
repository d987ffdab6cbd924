/*
 * Click handler for a SetDefault screen. On click it clears the default-app choices held by the
 * package of the stored call log component, then asks the activity to show its clear-call-log
 * message as a persistent toast tagged clear_calllog.
 */
package com.ixrotix.app.core.activation;

import android.content.ComponentName;
import android.view.View;

import com.ixrotix.app.core.AppStrings;

import ixrotix.util.DefaultAppHelper;

// clears the defaults of the current call log's package
class ClearCallLogClickListener implements View.OnClickListener {
    final SetDefault activity;
    final ComponentName componentName;

    ClearCallLogClickListener(SetDefault setdefault, ComponentName name) {
        activity = setdefault;
        componentName = name;
    }

    @Override
    public void onClick(View v) {
        DefaultAppHelper.clearDefault(activity, componentName.getPackageName());
        activity.showPersistentToast(activity, activity.getString(AppStrings.clearCallLogMessage), "clear_calllog");
    }
}
