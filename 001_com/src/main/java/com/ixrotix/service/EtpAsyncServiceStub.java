package com.ixrotix.service;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Binder stub and proxy of IEtpAsyncService, in the form that the AIDL tool writes them. All calls
 * are one-way: the caller does not wait for the widget host.
 */
public abstract class EtpAsyncServiceStub extends Binder implements IEtpAsyncService {

    static final String DESCRIPTOR = "com.ixrotix.service.IEtpAsyncService";

    static final int TRANSACTION_notifyAppWidgetViewDataChanged = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_updateAppWidgetByComponent = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_updateAppWidgetById = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_updateIncomingCallToast = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_thirdPartyNotificationCountChanged = IBinder.FIRST_CALL_TRANSACTION + 4;

    public EtpAsyncServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEtpAsyncService asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IEtpAsyncService) return (IEtpAsyncService) local;
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static <T> T read(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() != 0 ? creator.createFromParcel(data) : null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case TRANSACTION_notifyAppWidgetViewDataChanged:
                notifyAppWidgetViewDataChanged(data.readInt(), data.readInt());
                return true;
            case TRANSACTION_updateAppWidgetByComponent:
                updateAppWidgetByComponent(read(data, ComponentName.CREATOR), read(data, RemoteViews.CREATOR));
                return true;
            case TRANSACTION_updateAppWidgetById:
                updateAppWidgetById(data.readInt(), read(data, RemoteViews.CREATOR));
                return true;
            case TRANSACTION_updateIncomingCallToast:
                updateIncomingCallToast(read(data, RemoteViews.CREATOR));
                return true;
            case TRANSACTION_thirdPartyNotificationCountChanged:
                thirdPartyNotificationCountChanged(data.readInt() != 0, read(data, Notification.CREATOR));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class Proxy implements IEtpAsyncService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private void send(int code, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object arg : args) {
                    if (arg instanceof Integer) data.writeInt((Integer) arg);
                    else if (arg instanceof Boolean) data.writeInt(((Boolean) arg) ? 1 : 0);
                    else if (arg == null) data.writeInt(0);
                    else {
                        data.writeInt(1);
                        ((Parcelable) arg).writeToParcel(data, 0);
                    }
                }
                remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        @Override
        public void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) throws RemoteException {
            send(TRANSACTION_notifyAppWidgetViewDataChanged, appWidgetId, viewId);
        }

        @Override
        public void updateAppWidgetByComponent(ComponentName componentName, RemoteViews views) throws RemoteException {
            send(TRANSACTION_updateAppWidgetByComponent, componentName, views);
        }

        @Override
        public void updateAppWidgetById(int appWidgetId, RemoteViews views) throws RemoteException {
            send(TRANSACTION_updateAppWidgetById, appWidgetId, views);
        }

        @Override
        public void updateIncomingCallToast(RemoteViews views) throws RemoteException {
            send(TRANSACTION_updateIncomingCallToast, views);
        }

        @Override
        public void thirdPartyNotificationCountChanged(boolean visible, Notification notification) throws RemoteException {
            send(TRANSACTION_thirdPartyNotificationCountChanged, visible, notification);
        }
    }
}
