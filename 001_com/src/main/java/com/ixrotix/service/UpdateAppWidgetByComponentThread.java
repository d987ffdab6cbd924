/*
 * Worker thread that pushes new views for a widget provider component through the async service,
 * blocking in getService until it is bound. When no service is returned and allowRetry is true, it
 * starts one more thread with allowRetry false, so an update is tried at most twice before being
 * dropped. A RemoteException is only printed.
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

class UpdateAppWidgetByComponentThread extends Thread {

    private final Context context;
    private final ComponentName component;
    private final RemoteViews views;
    private final boolean allowRetry;

    UpdateAppWidgetByComponentThread(Context context, ComponentName component, RemoteViews views, boolean allowRetry) {
        super();
        this.context = context;
        this.component = component;
        this.views = views;
        this.allowRetry = allowRetry;
    }

    @Override
    public void run() {
        IEtpAsyncService service = AsyncServiceHelper.getService(context.getApplicationContext());
        try {
            if (service != null) {
                service.updateAppWidgetByComponent(component, views);
            } else {
                if (allowRetry) {
                    Log.i("EtpAsyncServiceHelper", "updateAppWidgetByComponentImpl retry");
                    AsyncServiceHelper.startUpdateAppWidgetByComponent(context, component, views, false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
