/*
 * Same flow as the component variant, but keyed by widget ID. It blocks in getService and calls
 * updateAppWidgetById. When no service is returned, it starts a single retry with allowRetry
 * false, after which the update is dropped; a RemoteException is printed and not retried.
 */
package com.ixrotix.service;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

class UpdateAppWidgetByIdThread extends Thread {

    private final Context context;
    private final int widgetId;
    private final RemoteViews views;
    private final boolean allowRetry;

    UpdateAppWidgetByIdThread(Context context, int widgetId, RemoteViews views, boolean allowRetry) {
        super();
        this.context = context;
        this.widgetId = widgetId;
        this.views = views;
        this.allowRetry = allowRetry;
    }

    @Override
    public void run() {
        IEtpAsyncService service = AsyncServiceHelper.getService(context.getApplicationContext());
        try {
            if (service != null) {
                service.updateAppWidgetById(widgetId, views);
            } else {
                if (allowRetry) {
                    Log.i("EtpAsyncServiceHelper", "updateAppWidgetByIdImpl retry");
                    AsyncServiceHelper.startUpdateAppWidgetById(context, widgetId, views, false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
