/*
 * Home screen widget that offers an invite action. updateWidget builds the widget layout and wires
 * its header and image to a broadcast aimed back at this class with the send_invite action. It
 * then pushes the views to every instance through AppWidgetHelper. onReceive starts InviteActivity
 * on that action and rebuilds the views on update or locale change broadcasts.
 */
package com.ixrotix.app.launcher.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.InviteActivity;
import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.util.EtpLog;

public class InviteWidget extends AppWidgetProvider {

	public void updateWidget(final Context context) {
		EtpLog.debug("InviteWidget","update()");
		final RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.invite_widget);

		Intent appIntent = new Intent(context, InviteWidget.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appIntent.setAction("com.ixrotix.app.launcher.widget.send_invite");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras.
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(ViewIds.invite_header, pendingIntent1);
		views.setOnClickPendingIntent(ViewIds.invite_image, pendingIntent1);
		
		updateWidgets2(context, views);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.debug("InviteWidget","onReceive " + intent.toUri(0));
		// The base class handles the broadcast first; the action checks below run afterwards.
		super.onReceive(context, intent);
		if (intent.getAction().equals("com.ixrotix.app.launcher.widget.send_invite")) {
			EtpLog.debug("InviteWidget","sending invite...");
			// A new task is needed because the activity is started from a receiver context, not
			// from an activity.
			Intent sendBCard = new Intent(context, InviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sendBCard);
		}
		if (intent.getAction().equals("ixrotix.appwidget.action.APPWIDGET_UPDATE")) {
			updateWidget(context);
		} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			updateWidget(context);
		}
	}

	/////////////////////
	// private methods //
	/////////////////////

	private void updateWidgets2(Context context, RemoteViews views) {
		EtpLog.debug("InviteWidget","updateWidgets()");
		AppWidgetHelper helper = AppWidgetHelper.getInstance(context);
		helper.updateWidgetsForComponent(new ComponentName(context.getPackageName(), InviteWidget.class.getName()), views);
	}
}
