package com.ixrotix.app.installer;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEtpNotificationService: writes the calls in the order that
 * EtpNotificationStub.onTransact reads them (1 = notify, 2 = cancel).
 */
class EtpNotificationProxy implements IEtpNotificationService {
    private final IBinder remote;

    EtpNotificationProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void notify(String tag, int id, Notification notification) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.ixrotix.app.installer.IEtpNotificationService");
            data.writeString(tag);
            data.writeInt(id);
            if (notification != null) {
                data.writeInt(1);
                notification.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void cancel(String tag, int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.ixrotix.app.installer.IEtpNotificationService");
            data.writeString(tag);
            data.writeInt(id);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
