/*
 * Binder stub for IEtpNotificationService. The constructor registers this object under the
 * interface descriptor. asInterface returns that local object inside the same process, or wraps a
 * remote binder in EtpNotificationProxy. onTransact unmarshals incoming calls and dispatches them
 * to the abstract notify and cancel, so the descriptor string and transaction codes must match on
 * both ends.
 */
package com.ixrotix.app.installer;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EtpNotificationStub extends Binder implements IEtpNotificationService {
	
	public EtpNotificationStub() {
		// queryLocalInterface in asInterface finds this object only through this registration.
		attachInterface(this, "com.ixrotix.app.installer.IEtpNotificationService");
	}
	
    public static IEtpNotificationService asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.ixrotix.app.installer.IEtpNotificationService");
        if (((iin!=null)&&(iin instanceof IEtpNotificationService))) {
            return ((IEtpNotificationService)iin);
        }
        return new EtpNotificationProxy(obj);
    }

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.ixrotix.app.installer.IEtpNotificationService");
                return true;
            // Parcel layout is the interface token, the tag string, the id int, then an int flag.
            // A non-zero flag means a Notification parcel follows; zero yields a null
            // notification.
            case 1: // notify
                data.enforceInterface("com.ixrotix.app.installer.IEtpNotificationService");
                String tag;
                tag = data.readString();
                int id;
                id = data.readInt();
                Notification notification;
                if ((0 != data.readInt())) {
                    notification = Notification.CREATOR.createFromParcel(data);
                }
                else {
                    notification = null;
                }
                this.notify(tag, id, notification);
                reply.writeNoException();
                return true;
            // Parcel layout is the interface token, the tag string and the id int, with no
            // presence flag.
            case 2: // cancel
                data.enforceInterface("com.ixrotix.app.installer.IEtpNotificationService");
                String cancelTag;
                cancelTag = data.readString();
                int cancelId;
                cancelId = data.readInt();
                this.cancel(cancelTag, cancelId);
                reply.writeNoException();
                return true;
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
	
}
