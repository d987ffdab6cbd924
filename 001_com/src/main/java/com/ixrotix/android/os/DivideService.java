package com.ixrotix.android.os;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface. Each method pairs with a transaction code in DivideServiceStub, and every call
 * can fail with RemoteException.
 */
public interface DivideService extends IInterface {
	void clearDefaultHandler(IntentFilter filter, int match) throws RemoteException;
	void setDefaultHandler(IntentFilter filter, int match, ComponentName handler) throws RemoteException;
	int getVersion() throws RemoteException;
	void setComponent(ComponentName comp) throws RemoteException;
	String[] getSystemApplicationWhiteList() throws RemoteException;
	String getOemLicenseKey() throws RemoteException;
	Intent onSwitchRequest(int fromMode, int toMode) throws RemoteException;
	Intent onSwitchComplete(int fromMode, int toMode) throws RemoteException;
	void setInvisiblePackages(String[] list) throws RemoteException;;
	byte[] getKey(String alias) throws RemoteException;
	void setKey(String alias, byte[] key) throws RemoteException;
	/**
	 * Has a stub handler but no DivideManager wrapper.
	 */
	ProxyConfiguration[] getProxyConfigurations() throws RemoteException;
	void setProxyConfigurations(ProxyConfiguration[] configurations) throws RemoteException;
	void installDividePackage(Uri packageUri, String mimeType) throws RemoteException;
}
