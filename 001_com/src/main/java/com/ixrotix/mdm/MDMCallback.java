/*
 * Binder interface for delivering an integer status code to a client.
 */
package com.ixrotix.mdm;

import android.os.IInterface;
import android.os.RemoteException;

public interface MDMCallback extends IInterface
{
	public void onStatus(int status) throws RemoteException;
}
