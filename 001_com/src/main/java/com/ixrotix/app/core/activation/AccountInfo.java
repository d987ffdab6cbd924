package com.ixrotix.app.core.activation;

/**
 * The activation request of this device (ActivationData.requestData): the account, the device's
 * key pair and ids, and what phone or e-mail verification brought back.
 */
public class AccountInfo {
    public String email;
    public String password;
    public String phone;
    public String phoneType;
    public String privateKey;
    public String publicKey;
    public String firstValue;
    public String secondValue;
    public String deviceId;
    public String uuid;
    public String accountType;
    public String hostType;
    public String verificationFlow;
    public String domain;
    public String fullDomain;
    public String path;
    public String activationUrl;
    public String activationCode;
    public String smsCode;
    public String errorMessage;
}
