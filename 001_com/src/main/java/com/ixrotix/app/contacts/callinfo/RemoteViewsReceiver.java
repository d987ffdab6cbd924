/*
 * Puts RemoteViews received in a broadcast into the caller overlay that PhoneReceiver shows during
 * a ringing call. Under PhoneReceiver.lock it checks that the overlay and the widget host still
 * exist. It then hides the ringing panel, shows the widget panel and replaces the panel's content
 * with a host view rendering the views. Broadcasts arriving after the call has ended are dropped.
 */
package com.ixrotix.app.contacts.callinfo;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.ixrotix.app.contacts.ViewIds;

import ixrotix.appwidget.AppWidgetHelper;

public class RemoteViewsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		RemoteViews remoteViews = intent.getParcelableExtra("remote_views");

		synchronized (PhoneReceiver.lock) {
			if (PhoneReceiver.callInfoView != null && PhoneReceiver.widgetHost != null && remoteViews != null) {
				PhoneReceiver.callInfoView.findViewById(ViewIds.ringingPanel).setVisibility(View.GONE);
				PhoneReceiver.callInfoView.findViewById(ViewIds.widgetPanel).setVisibility(View.VISIBLE);

				LinearLayout widgetPanel = (LinearLayout)PhoneReceiver.callInfoView.findViewById(ViewIds.widgetPanel);
				// Uses the first installed provider from AppWidgetHelper and a fixed widget id of
				// 123.
				AppWidgetProviderInfo appWidgetInfo = (AppWidgetProviderInfo) AppWidgetHelper.getInstance(context).getInstalledProviders().get(0);
				AppWidgetHostView hostView = PhoneReceiver.widgetHost.createView(context, 123, appWidgetInfo);
				hostView.updateAppWidget(remoteViews);
				widgetPanel.removeAllViews();
				widgetPanel.addView(hostView);
			}
		}
	}
}
