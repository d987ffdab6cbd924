/*
 * Exposes EtpAgentService through the IEtpAgentService binder stub. Activation and validation
 * calls are forwarded to the service. Account queries read the device credentials or the stored
 * account phone setting, and isConnected asks MdmConnection. onReceivedSms, connect,
 * isLinkEstablished and sendRawXmppMsg do no work and return fixed values.
 */
package com.ixrotix.service;

import ixrotix.data.SettingsStore;

class AgentBinder extends EtpAgentServiceStub
{
    final EtpAgentService service;

    AgentBinder(EtpAgentService service)
    {
        this.service = service;
    }

    @Override
    public boolean isActivated()
    {
        // A device counts as activated once an account type is set in the device credentials.
        return service.deviceCredentials.isAccountTypeSet();
    }

    @Override
    public String activatePhone(String phoneNumber, String countryCode, String domain,
                                String password, int validationType, boolean isTablet)
    {
        return service.activatePhone(phoneNumber, countryCode, domain, password, validationType, isTablet);
    }

    @Override
    public boolean validatePhoneAndConnect(String activationCode, String secureKey)
    {
        return service.validatePhoneAndConnect(activationCode, secureKey);
    }

    @Override
    public String getConfiguredEmail()
    {
        return service.deviceCredentials.getAccountEmail();
    }

    @Override
    public String getXmppDomain()
    {
        return service.deviceCredentials.getXmppHost();
    }

    @Override
    public String getConfiguredPhone()
    {
        // Returns an empty string when no account phone has been stored.
        return SettingsStore.getString(service, "com.ixrotix.app.launcher.etp_account_phone", "");
    }

    @Override
    public void onReceivedSms(String number, String text, long signalStrength)
    {
    }

    @Override
    public boolean connect()
    {
        return true;
    }

    @Override
    public boolean isConnected()
    {
        return MdmConnection.isDeviceValid();
    }

    @Override
    public boolean isLinkEstablished()
    {
        return false;
    }

    @Override
    public boolean sendRawXmppMsg(String from, String message)
    {
        return true;
    }
}
