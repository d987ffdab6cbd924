/*
 * Declares the binder interface for the core service. It covers the default call log and launcher
 * package names, the mode flag, a key get and set pair, and a reset of all state.
 */
package com.ixrotix.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEtpCoreService extends IInterface {

	void setDefaultCalllog(String packageName) throws RemoteException;
	String getDefaultCalllog() throws RemoteException;
	void setDefaultLauncher(String packageName) throws RemoteException;
	String getDefaultLauncher() throws RemoteException;

	void setEtpMode(boolean enabled) throws RemoteException;
	boolean isEtpMode() throws RemoteException;

	public void setKey(String key) throws RemoteException;
	public String getKey() throws RemoteException;

	void resetAll() throws RemoteException;
}
