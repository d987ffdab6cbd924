/*
 * Declares a binder interface that pushes app widget updates by id or component, widget
 * data-change notices, incoming-call toast views and changes in third-party notification counts to
 * another process.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.content.ComponentName;
import android.os.IInterface;
import android.os.RemoteException;
import android.widget.RemoteViews;

public interface IEtpAsyncService extends IInterface {

	void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) throws RemoteException;
	void updateAppWidgetByComponent(ComponentName componentName, RemoteViews views) throws RemoteException;
	void updateAppWidgetById(int appWidgetId, RemoteViews views) throws RemoteException;
	void updateIncomingCallToast(RemoteViews views) throws RemoteException;
	void thirdPartyNotificationCountChanged(boolean visible, Notification notification) throws RemoteException;

}
