package com.ixrotix.app.email.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IAccountCheckingService (transaction 1 = validateSettings); asInterface gives
 * the local object or a proxy for a remote binder.
 */
public abstract class AccountCheckingServiceStub extends Binder implements IAccountCheckingService {
    static final String DESCRIPTOR = "com.ixrotix.app.email.service.IAccountCheckingService";

    public AccountCheckingServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IAccountCheckingService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IAccountCheckingService) {
            return (IAccountCheckingService) local;
        }
        return new Proxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            Bundle result = validateSettings(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeBundle(result);
            return true;
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IAccountCheckingService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return remote;
        }

        public Bundle validateSettings(String storeUri, String senderUri) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(storeUri);
                data.writeString(senderUri);
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readBundle(getClass().getClassLoader());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
