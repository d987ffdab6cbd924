/*
 * Binder interface with two calls, posting and cancelling a tagged notification, served through
 * EtpNotificationStub.
 */
package com.ixrotix.app.installer;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEtpNotificationService extends IInterface {

	public void notify(String tag, int id, Notification notification) throws RemoteException;
	
	public void cancel(String tag, int id) throws RemoteException;
	
}
