package com.ixrotix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub and proxy of IEtpCoreService, in the form that the AIDL tool writes them.
 */
public abstract class EtpCoreServiceStub extends Binder implements IEtpCoreService {

    static final String DESCRIPTOR = "com.ixrotix.service.IEtpCoreService";

    static final int TRANSACTION_setDefaultCalllog = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getDefaultCalllog = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setDefaultLauncher = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getDefaultLauncher = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setEtpMode = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_isEtpMode = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_setKey = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getKey = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_resetAll = IBinder.FIRST_CALL_TRANSACTION + 8;

    public EtpCoreServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEtpCoreService asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IEtpCoreService) return (IEtpCoreService) local;
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < TRANSACTION_setDefaultCalllog || code > TRANSACTION_resetAll) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case TRANSACTION_setDefaultCalllog: setDefaultCalllog(data.readString()); break;
            case TRANSACTION_getDefaultCalllog: reply.writeNoException(); reply.writeString(getDefaultCalllog()); return true;
            case TRANSACTION_setDefaultLauncher: setDefaultLauncher(data.readString()); break;
            case TRANSACTION_getDefaultLauncher: reply.writeNoException(); reply.writeString(getDefaultLauncher()); return true;
            case TRANSACTION_setEtpMode: setEtpMode(data.readInt() != 0); break;
            case TRANSACTION_isEtpMode: reply.writeNoException(); reply.writeInt(isEtpMode() ? 1 : 0); return true;
            case TRANSACTION_setKey: setKey(data.readString()); break;
            case TRANSACTION_getKey: reply.writeNoException(); reply.writeString(getKey()); return true;
            default: resetAll(); break;
        }
        reply.writeNoException();
        return true;
    }

    private static class Proxy implements IEtpCoreService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private Parcel call(int code, Object arg) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (arg instanceof String) data.writeString((String) arg);
                else if (arg instanceof Boolean) data.writeInt(((Boolean) arg) ? 1 : 0);
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private String callString(int code) throws RemoteException {
            Parcel reply = call(code, null);
            try { return reply.readString(); } finally { reply.recycle(); }
        }

        @Override public void setDefaultCalllog(String packageName) throws RemoteException { call(TRANSACTION_setDefaultCalllog, packageName).recycle(); }
        @Override public String getDefaultCalllog() throws RemoteException { return callString(TRANSACTION_getDefaultCalllog); }
        @Override public void setDefaultLauncher(String packageName) throws RemoteException { call(TRANSACTION_setDefaultLauncher, packageName).recycle(); }
        @Override public String getDefaultLauncher() throws RemoteException { return callString(TRANSACTION_getDefaultLauncher); }
        @Override public void setEtpMode(boolean enabled) throws RemoteException { call(TRANSACTION_setEtpMode, enabled).recycle(); }

        @Override
        public boolean isEtpMode() throws RemoteException {
            Parcel reply = call(TRANSACTION_isEtpMode, null);
            try { return reply.readInt() != 0; } finally { reply.recycle(); }
        }

        @Override public void setKey(String key) throws RemoteException { call(TRANSACTION_setKey, key).recycle(); }
        @Override public String getKey() throws RemoteException { return callString(TRANSACTION_getKey); }
        @Override public void resetAll() throws RemoteException { call(TRANSACTION_resetAll, null).recycle(); }
    }
}
