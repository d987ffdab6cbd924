/*
 * Declares the calls a management client can make: registration, turning activation on or off,
 * saving or activating one of two account kinds, reading client, server and device details,
 * forwarding an action JSON, and callback registration. MDMService has a same-named method for
 * each call except the two callback ones.
 */
package com.ixrotix.mdm;

import android.os.IInterface;

public interface MDMRemoteService extends IInterface
{
	public void register();

	public void deactivate();

	public boolean isActivated();

	public void enableActivation();

	public void disableActivation();

	public String getClientInfo();

	public String getServerAddress();

	public String getHostType();

	public String getUuid();

	public int getServerPort();

	public void sendActionJson(String actionJson);

	/**
	 * The activate variants store the account the way their save counterparts do, then open the
	 * installer's entry activity.
	 */
	public void activateGeneric(String accountEmail, String accountPassword, String serverAddress, String domain, int port, String username, boolean sslOn, boolean allowInvalidCertificate, boolean syncCallLog);

	public void saveExchangeAccount(String email, String password, String server, String domain, int port, String username, boolean sslOn, boolean allowInvalidCertificate, boolean syncCallLog);

	public void activateLotusTraveler(String accountEmail, String accountPassword, String serverAddress, String serverPath, int port, String username, boolean ssl, boolean allowSslInvalidCertificate, boolean syncCallLog);

	public void saveLotusTravelerAccount(String accountEmail, String accountPassword, String serverAddress, String serverPath, int port, String username, boolean ssl, boolean allowSslInvalidCertificate, boolean syncCallLog);

	public boolean registerCallback(MDMCallback cb);

	public boolean unregisterCallback(MDMCallback cb);
}
