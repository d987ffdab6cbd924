/*
 * Refreshes a connection-status widget. onReceive maps connect and disconnect events, the widget
 * update action and locale changes to update2, which hands a fresh RemoteViews, this widget and
 * the context to a ConnectionStatusUpdater on a one-thread executor. updateWidgets5 pushes
 * finished views to every XMPPWidget instance, and the details action opens AboutActivity in a new
 * task.
 */
package com.ixrotix.app.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.service.ui.AboutActivity;

import ixrotix.appwidget.AppWidgetHelper;
import ixrotix.appwidget.AppWidgetProvider;
import ixrotix.util.EtpLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XMPPWidget extends AppWidgetProvider {

    /**
     * The single worker runs status updates one at a time, in the order they were requested.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    public void update2(Context context) {
        EtpLog.info("XMPPWidget", "update()");

        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.xmppWidget);

        executor.execute(new ConnectionStatusUpdater(this, context, views));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EtpLog.info("XMPPWidget", "onReceive " + intent.toUri(0));

        super.onReceive(context, intent);

        if (intent.getAction().equals("com.ixrotix.app.launcher.widget.view_xmpp_details")) {
            Intent activity = new Intent(context, AboutActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activity);
        } else if (intent.getAction().equals("ixrotix.xmpp.connected")) {
            update2(context);
        } else if (intent.getAction().equals("ixrotix.xmpp.disconnected")) {
            update2(context);
        } else if (!intent.getAction().equals("ixrotix.link.established")
                && !intent.getAction().equals("ixrotix.link.broken")) {
            // Reached only for actions other than link established or broken, which therefore
            // cause no update here.
            if (intent.getAction().equals("ixrotix.appwidget.action.APPWIDGET_UPDATE")) {
                update2(context);
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                update2(context);
            }
        }
    }

    /**
     * Package-private; it replaces the views of all XMPPWidget instances with the given
     * RemoteViews.
     */
    void updateWidgets5(Context context, RemoteViews views) {
        EtpLog.info("XMPPWidget", "updateWidgets()");

        AppWidgetHelper awh = AppWidgetHelper.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(),
                XMPPWidget.class.getName());

        awh.updateWidgetsForComponent(thisWidget, views);
    }
}
