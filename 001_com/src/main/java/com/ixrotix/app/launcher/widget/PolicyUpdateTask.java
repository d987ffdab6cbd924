/*
 * Fills a widget's RemoteViews with the stored policy source and a text color chosen from the
 * static PolicyWidget.policyBad flag, then hands the views back to the widget through
 * updateWidgets3 to be pushed.
 */
package com.ixrotix.app.launcher.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.ColorRes;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.data.SettingsStore;

/**
 * Part of PolicyWidget implementation.
 */
public class PolicyUpdateTask implements Runnable {

    final PolicyWidget widget;
    private Context context;
    private RemoteViews views;

    public PolicyUpdateTask(PolicyWidget widget, Context context, RemoteViews views) {
        this.widget = widget;
        this.context = context;
        this.views = views;
    }

    @Override
    public void run() {
        // Falls back to the literal "None" when no source is saved, and the value is substituted
        // into the formatted string resource rather than shown raw.
        String from = SettingsStore.getString(context, "com.ixrotix.app.policy.from", "None");
        views.setTextViewText(ViewIds.policyFrom, context.getString(StringIds.policyFrom, from));
        int policyTextColor = 0;
        if (PolicyWidget.policyBad) {
            //red error
            policyTextColor = 0xFFFF0000;
        } else {
            policyTextColor = context.getResources().getColor(ColorRes.widgetText);
        }
        views.setTextColor(ViewIds.policyFrom, policyTextColor);
        widget.updateWidgets3(context, views);
    }
}
