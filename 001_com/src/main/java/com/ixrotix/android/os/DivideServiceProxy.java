package com.ixrotix.android.os;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Caller side of DivideService: writes each call in the order and with the transaction code that
 * DivideServiceStub.onTransact reads.
 */
class DivideServiceProxy implements DivideService {

    static final String DESCRIPTOR = "com.ixrotix.android.os.IDivideService";
    private final IBinder remote;

    DivideServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private interface Writer {
        void write(Parcel data);
    }

    /** Sends the call and returns the reply, past its exception header; the caller recycles it. */
    private Parcel call(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (writer != null) writer.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw e;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private static void writeOptional(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }

    @Override
    public int getVersion() throws RemoteException {
        Parcel reply = call(1, null);
        try { return reply.readInt(); } finally { reply.recycle(); }
    }

    private Intent switchCall(int code, final int fromMode, final int toMode) throws RemoteException {
        Parcel reply = call(code, new Writer() {
            public void write(Parcel data) {
                data.writeInt(fromMode);
                data.writeInt(toMode);
            }
        });
        try { return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null; } finally { reply.recycle(); }
    }

    @Override
    public Intent onSwitchRequest(int fromMode, int toMode) throws RemoteException {
        return switchCall(2, fromMode, toMode);
    }

    @Override
    public Intent onSwitchComplete(int fromMode, int toMode) throws RemoteException {
        return switchCall(3, fromMode, toMode);
    }

    @Override
    public void setInvisiblePackages(final String[] list) throws RemoteException {
        call(4, new Writer() {
            public void write(Parcel data) { data.writeStringArray(list); }
        }).recycle();
    }

    @Override
    public void setDefaultHandler(final IntentFilter filter, final int match, final ComponentName handler) throws RemoteException {
        call(5, new Writer() {
            public void write(Parcel data) {
                writeOptional(data, filter);
                data.writeInt(match);
                writeOptional(data, handler);
            }
        }).recycle();
    }

    @Override
    public void setComponent(final ComponentName comp) throws RemoteException {
        call(6, new Writer() {
            public void write(Parcel data) { writeOptional(data, comp); }
        }).recycle();
    }

    @Override
    public void clearDefaultHandler(final IntentFilter filter, final int match) throws RemoteException {
        call(7, new Writer() {
            public void write(Parcel data) {
                writeOptional(data, filter);
                data.writeInt(match);
            }
        }).recycle();
    }

    @Override
    public byte[] getKey(final String alias) throws RemoteException {
        Parcel reply = call(8, new Writer() {
            public void write(Parcel data) { data.writeString(alias); }
        });
        try { return reply.createByteArray(); } finally { reply.recycle(); }
    }

    @Override
    public void setKey(final String alias, final byte[] key) throws RemoteException {
        call(9, new Writer() {
            public void write(Parcel data) {
                data.writeString(alias);
                data.writeByteArray(key);
            }
        }).recycle();
    }

    @Override
    public String[] getSystemApplicationWhiteList() throws RemoteException {
        Parcel reply = call(10, null);
        try { return reply.createStringArray(); } finally { reply.recycle(); }
    }

    @Override
    public String getOemLicenseKey() throws RemoteException {
        Parcel reply = call(11, null);
        try { return reply.readString(); } finally { reply.recycle(); }
    }

    @Override
    public void setProxyConfigurations(final ProxyConfiguration[] configurations) throws RemoteException {
        call(12, new Writer() {
            public void write(Parcel data) { data.writeTypedArray(configurations, 0); }
        }).recycle();
    }

    @Override
    public ProxyConfiguration[] getProxyConfigurations() throws RemoteException {
        Parcel reply = call(13, null);
        try { return reply.createTypedArray(ProxyConfiguration.CREATOR); } finally { reply.recycle(); }
    }

    @Override
    public void installDividePackage(final Uri packageUri, final String mimeType) throws RemoteException {
        call(14, new Writer() {
            public void write(Parcel data) {
                writeOptional(data, packageUri);
                data.writeString(mimeType);
            }
        }).recycle();
    }
}
