/*
 * Declares the binder interface of an agent service. It covers connection and link state, phone
 * activation and validation, the configured phone and email, raw XMPP messages, SMS hand-off and
 * the XMPP domain. Each call may throw RemoteException across processes.
 */
package com.ixrotix.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEtpAgentService extends IInterface {

	boolean connect() throws RemoteException;
	boolean isConnected() throws RemoteException;
	boolean isLinkEstablished() throws RemoteException;
	String activatePhone(String baseUri, String identifier, String verifierSalt,
			String aesKey, int messageLifetime, boolean fake) throws RemoteException;
	String getConfiguredPhone() throws RemoteException;
	String getConfiguredEmail() throws RemoteException;
	boolean sendRawXmppMsg(String messageTo, String messageBody) throws RemoteException;
	boolean validatePhoneAndConnect(String phoneNum, String countryCode) throws RemoteException;
	boolean isActivated() throws RemoteException;
	void onReceivedSms(String from, String text, long serverTime) throws RemoteException;
	String getXmppDomain() throws RemoteException;

}
