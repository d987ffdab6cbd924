package com.ixrotix.android.os;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import ixrotix.util.EtpLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DivideManager {
	private static DivideService service;
	/**
	 * Caches the service after the first successful lookup. A failed lookup or a null binder
	 * leaves it null, and the next call retries.
	 */
	private static DivideService getService() {
		if (service != null) return service;
		try {
			// Look the service binder up through the hidden ServiceManager.
			Class sPm=Class.forName("android.os.ServiceManager");
			// For a static method the receiver passed to invoke is ignored.
			Method getService=sPm.getMethod("getService", new Class[] {String.class});
			service = DivideServiceStub.asInterface(
					(IBinder)getService.invoke(sPm,
							new String[] {"com.ixrotix.divide.service"}));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return service;
	}
	/**
	 * Each wrapper swallows RemoteException. Void calls then do nothing, and calls with a result
	 * return null.
	 */
	public void clearDefaultHandler(android.content.IntentFilter filter, int match) {
		try {
			EtpLog.debug("DivideManager", "clearDefaultHandler()");
			getService().clearDefaultHandler(filter, match);
		} catch (RemoteException e) {

		}
	}
	public void setDefaultHandler(android.content.IntentFilter filter, int match, android.content.ComponentName handler) {
		try {
			EtpLog.debug("DivideManager", "setDefaultHandler()");
			getService().setDefaultHandler(filter, match, handler);
		} catch (RemoteException e) {

		}
	}

	/**
	 * A null result cannot by itself tell a failed remote call from a null reply.
	 */
	public byte[] getKey(String alias){
		try {
			EtpLog.debug("DivideManager", "getKey");
			return getService().getKey(alias);
		} catch (RemoteException e) {
			return null;
		}
	}
	public void setKey(String alias, byte[] key){
		try {
			EtpLog.debug("DivideManager", "setKey");
			getService().setKey(alias, key);
		} catch (RemoteException e) {
		}
	}
	public String[] getSystemApplicationWhiteList() {
		try {
			EtpLog.debug("DivideManager", "getSystemApplicationWhiteList");
			return getService().getSystemApplicationWhiteList();
		} catch (RemoteException e) {
			return null;
		}
	}
	public String getOemLicenseKey() {
        try {
            EtpLog.debug("DivideManager", "getOemLicenseKey");
            return getService().getOemLicenseKey();
        } catch (RemoteException e) {
            return null;
        }
    }

	/**
	 * fromMode and toMode are plain ints; DivideConstants holds 0 and 1.
	 */
	public Intent onSwitchRequest(int fromMode, int toMode){
		try {
			EtpLog.debug("DivideManager", "onSwitchRequest");
			return getService().onSwitchRequest(fromMode, toMode);
		} catch (RemoteException e) {
			return null;
		}
	}

	public Intent onSwitchComplete(int fromMode, int toMode){
		try {
			EtpLog.debug("DivideManager", "onSwitchComplete");
			return getService().onSwitchComplete(fromMode, toMode);
		} catch (RemoteException e) {
			return null;
		}
	}

	public void setInvisiblePackages(String[] list){
		try {
			EtpLog.debug("DivideManager", "setInvisiblePackages");
			getService().setInvisiblePackages(list);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Passes the whole array through in one call; nothing is merged here.
	 */
	public void setProxyConfigurations(ProxyConfiguration[] configurations){
		try {
			EtpLog.debug("DivideManager", "setProxyConfiguration");
			getService().setProxyConfigurations(configurations);
		} catch (RemoteException e) {
		}
	}

	public void installDividePackage(Uri packageUri, String mimeType){
		try {
			EtpLog.debug("DivideManager", "installDividePackage");
			getService().installDividePackage(packageUri, mimeType);
		} catch (RemoteException e) {
		}
	}
}
