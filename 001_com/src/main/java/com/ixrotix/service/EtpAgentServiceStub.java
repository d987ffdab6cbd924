package com.ixrotix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub and proxy of IEtpAgentService, in the form that the AIDL tool writes them.
 */
public abstract class EtpAgentServiceStub extends Binder implements IEtpAgentService {

    static final String DESCRIPTOR = "com.ixrotix.service.IEtpAgentService";

    static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_isLinkEstablished = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_activatePhone = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getConfiguredPhone = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getConfiguredEmail = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_sendRawXmppMsg = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_validatePhoneAndConnect = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_isActivated = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_onReceivedSms = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getXmppDomain = IBinder.FIRST_CALL_TRANSACTION + 10;

    public EtpAgentServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IEtpAgentService asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IEtpAgentService) return (IEtpAgentService) local;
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
        if (code < TRANSACTION_connect || code > TRANSACTION_getXmppDomain) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Object result;
        switch (code) {
            case TRANSACTION_connect: result = connect(); break;
            case TRANSACTION_isConnected: result = isConnected(); break;
            case TRANSACTION_isLinkEstablished: result = isLinkEstablished(); break;
            case TRANSACTION_activatePhone:
                result = activatePhone(data.readString(), data.readString(), data.readString(),
                        data.readString(), data.readInt(), data.readInt() != 0);
                break;
            case TRANSACTION_getConfiguredPhone: result = getConfiguredPhone(); break;
            case TRANSACTION_getConfiguredEmail: result = getConfiguredEmail(); break;
            case TRANSACTION_sendRawXmppMsg: result = sendRawXmppMsg(data.readString(), data.readString()); break;
            case TRANSACTION_validatePhoneAndConnect: result = validatePhoneAndConnect(data.readString(), data.readString()); break;
            case TRANSACTION_isActivated: result = isActivated(); break;
            case TRANSACTION_onReceivedSms:
                onReceivedSms(data.readString(), data.readString(), data.readLong());
                result = null;
                break;
            default: result = getXmppDomain(); break;
        }
        reply.writeNoException();
        if (result instanceof Boolean) reply.writeInt(((Boolean) result) ? 1 : 0);
        else if (code != TRANSACTION_onReceivedSms) reply.writeString((String) result);
        return true;
    }

    private static class Proxy implements IEtpAgentService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Writes the arguments in order, calls, and returns the reply positioned at the result. */
        private Parcel call(int code, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object arg : args) {
                    if (arg instanceof Boolean) data.writeInt(((Boolean) arg) ? 1 : 0);
                    else if (arg instanceof Integer) data.writeInt((Integer) arg);
                    else if (arg instanceof Long) data.writeLong((Long) arg);
                    else data.writeString((String) arg);
                }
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

        private boolean callBoolean(int code, Object... args) throws RemoteException {
            Parcel reply = call(code, args);
            try { return reply.readInt() != 0; } finally { reply.recycle(); }
        }

        private String callString(int code, Object... args) throws RemoteException {
            Parcel reply = call(code, args);
            try { return reply.readString(); } finally { reply.recycle(); }
        }

        @Override public boolean connect() throws RemoteException { return callBoolean(TRANSACTION_connect); }
        @Override public boolean isConnected() throws RemoteException { return callBoolean(TRANSACTION_isConnected); }
        @Override public boolean isLinkEstablished() throws RemoteException { return callBoolean(TRANSACTION_isLinkEstablished); }

        @Override
        public String activatePhone(String baseUri, String identifier, String verifierSalt, String aesKey,
                int messageLifetime, boolean fake) throws RemoteException {
            return callString(TRANSACTION_activatePhone, baseUri, identifier, verifierSalt, aesKey, messageLifetime, fake);
        }

        @Override public String getConfiguredPhone() throws RemoteException { return callString(TRANSACTION_getConfiguredPhone); }
        @Override public String getConfiguredEmail() throws RemoteException { return callString(TRANSACTION_getConfiguredEmail); }

        @Override
        public boolean sendRawXmppMsg(String messageTo, String messageBody) throws RemoteException {
            return callBoolean(TRANSACTION_sendRawXmppMsg, messageTo, messageBody);
        }

        @Override
        public boolean validatePhoneAndConnect(String phoneNum, String countryCode) throws RemoteException {
            return callBoolean(TRANSACTION_validatePhoneAndConnect, phoneNum, countryCode);
        }

        @Override public boolean isActivated() throws RemoteException { return callBoolean(TRANSACTION_isActivated); }

        @Override
        public void onReceivedSms(String from, String text, long serverTime) throws RemoteException {
            call(TRANSACTION_onReceivedSms, from, text, serverTime).recycle();
        }

        @Override public String getXmppDomain() throws RemoteException { return callString(TRANSACTION_getXmppDomain); }
    }
}
