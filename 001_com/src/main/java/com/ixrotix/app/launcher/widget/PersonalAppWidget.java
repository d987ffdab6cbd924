/*
 * Widget with a single button for adding a personal app shortcut. Enabling the widget and each
 * update request both rebuild the same views and push them to every instance of this component.
 */
package com.ixrotix.app.launcher.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.util.EtpLog;

public class PersonalAppWidget extends AppWidgetProvider {

	@Override
	public void onEnabled2(Context context) {
		EtpLog.debug("PersonalWidget", "onEnabled() is called");
		updateWidget(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetHelper appWidgetManager, int[] appWidgetIds) {
		EtpLog.debug("PersonalWidget","onUpdae() is called");
		updateWidget(context);
	}

	private void updateWidget(Context context) {
		AppWidgetHelper helper = AppWidgetHelper.getInstance(context);

		Intent appIntent = new Intent();
		// The click sends an implicit broadcast with only an action, so whatever receiver is
		// registered for that action handles it.
		appIntent.setAction("com.ixrotix.app.launcher.add_personal_app_shortcut");
		// FLAG_CANCEL_CURRENT drops an existing matching pending intent and creates a fresh one on
		// each rebuild.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.personal_app_widget);
		views.setOnClickPendingIntent(ViewIds.add_personal_app, pendingIntent);

		AppWidgetHelper.getInstance(context).updateWidgetsForComponent(new ComponentName(context.getPackageName(), PersonalAppWidget.class.getName()), views);
	}
}
