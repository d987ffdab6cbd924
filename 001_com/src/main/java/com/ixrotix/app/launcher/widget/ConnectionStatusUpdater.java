/*
 * Checks whether the agent service reports a connection and writes the result into the widget's
 * RemoteViews, then passes them to the widget's updateWidgets5 for display. The text switches
 * between the connected and disconnected strings, and the colour between the connected_text colour
 * resource and red.
 */
package com.ixrotix.app.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.ColorRes;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;
import com.ixrotix.service.EtpAgentManager;
import com.ixrotix.service.IEtpAgentService;

import ixrotix.util.EtpLog;

public class ConnectionStatusUpdater implements Runnable {

    private Context context = null;
    private RemoteViews remoteViews;
    final XMPPWidget widget;

    public ConnectionStatusUpdater(XMPPWidget widget, Context context, RemoteViews remoteViews) {
        this.widget = widget;
        this.context = context;
        this.remoteViews = remoteViews;
    }

    @Override
    public void run() {
    	// Stays null when getInstance throws IllegalStateException, and a null service is shown as
    	// disconnected instead of failing the update.
    	IEtpAgentService service = null;
    	
    	try {
            service = EtpAgentManager.getInstance();
        } catch (IllegalStateException ise) {
            EtpLog.info("XMPPWidget", "exception caught, TODO: restart EtpAgentService");
        }
    	
        boolean isConnected = false;
        if (service != null) {
            try {
                // A RemoteException from the service call is logged and leaves isConnected false,
                // so the widget shows disconnected.
                isConnected = service.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteViews.setTextViewText(ViewIds.connection_status, context.getString(isConnected ? StringIds.status_connected : StringIds.status_disconnected));
        remoteViews.setTextColor(ViewIds.connection_status, isConnected ? context.getResources().getColor(ColorRes.connected_text) : Color.RED);
        widget.updateWidgets5(context, remoteViews);
    }
}
