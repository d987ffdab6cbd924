/*
 * Widget that shows policy status and opens PolicyInformation when tapped. Policy OK and BAD
 * broadcasts set the static policyBad flag and then rebuild; update and locale broadcasts rebuild
 * without touching it. Each rebuild makes the layout and click intent on the calling thread, then
 * queues a PolicyUpdateTask on a one-thread executor. updateWidgets3 pushes a set of views to
 * every instance of this component.
 */
package com.ixrotix.app.launcher.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixrotix.app.debug.PolicyInformation;
import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.util.EtpLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolicyWidget extends AppWidgetProvider {
	/**
	 * One static worker thread, so queued rebuilds run one at a time in the order they were
	 * submitted, across all instances of this class.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Static, so the last reported status outlives the receiver instance that received it.
	 */
	static boolean policyBad = false;

	public void updateWidget(final Context context) {
		EtpLog.debug("PolicyWidget","update()");
		final RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.policy_widget);

		Intent appIntent = new Intent(context, PolicyWidget.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appIntent.setAction("com.ixrotix.app.launcher.widget.view_policy_details");
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(ViewIds.policy_details, pendingIntent1);

		// hand the views to the single-thread executor
		executor.execute(new PolicyUpdateTask(this, context, views));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.debug("PolicyWidget","onReceive " + intent.toUri(0));
		super.onReceive(context, intent);
		// Actions are checked in order and at most one branch runs per broadcast.
		if (intent.getAction().equals("com.ixrotix.app.launcher.widget.view_policy_details")) {
			// Started with a new task because the caller is a receiver, not an activity.
			Intent viewPolicy = new Intent(context, PolicyInformation.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewPolicy);
		} else if (intent.getAction().equals("com.ixrotix.policy.POLICY_STATUS_OK")) {
			EtpLog.debug("PolicyWidget","POLICY STATUS OK: update");
			policyBad = false;
			updateWidget(context);
		} else if (intent.getAction().equals("com.ixrotix.policy.POLICY_STATUS_BAD")) {
			EtpLog.debug("PolicyWidget","POLICY STATUS BAD: update");
			policyBad = true;
			updateWidget(context);
		} else if (intent.getAction().equals("ixrotix.appwidget.action.APPWIDGET_UPDATE")) {
			updateWidget(context);
		} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			updateWidget(context);
		}
	}

	/////////////////////
	// private methods //
	/////////////////////
	
	void updateWidgets3(Context context, RemoteViews views) {
		EtpLog.debug("PolicyWidget","updateWidgets()");
		AppWidgetHelper helper = AppWidgetHelper.getInstance(context);
		helper.updateWidgetsForComponent(new ComponentName(context.getPackageName(), PolicyWidget.class.getName()), views);
	}
}
