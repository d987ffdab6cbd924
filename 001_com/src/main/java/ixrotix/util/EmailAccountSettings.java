package ixrotix.util;

/**
 * Struct-like container for settings for an email account.
 */
public class EmailAccountSettings {
    public int port;
    public String emailAddress;
    public String password;
    public String serverHost;
    public int securityType;
    public boolean useSsl;
    private boolean userNameOnly;   // whether login should use just the user name
    private boolean trustAll;

    /**
     * @return whether the email address is valid format (has an '@').
     */
    public boolean isEmailAddressValid() {
        // A null address is invalid. Any '@' at any position counts as valid.
        return emailAddress != null && emailAddress.contains("@");
    }

    public void setUserNameOnly(boolean userNameOnly) {
         this.userNameOnly = userNameOnly;
    }

    private String getUserName() {
        // When userNameOnly is set, emailAddress must be non-null. The part before the first '@'
        // is used: "user@host" gives "user". With no '@', or '@' first, the whole address is kept.
        return userNameOnly && emailAddress.indexOf('@') > 0 ? emailAddress.substring(0, emailAddress.indexOf('@')) : emailAddress;
    }

    public String getSmtpUri() {
        return MailSettingsSync.buildUri("smtp", withTrust(securityType, trustAll), getUserName(), password, serverHost, null, port);
    }

    public String getSmtpUriWithoutUser() {
        // Uses the full address and an empty password, whatever userNameOnly says.
        return MailSettingsSync.buildUri("smtp", withTrust(securityType, trustAll), emailAddress, "", serverHost, null, port);
    }

    public boolean isSecure() {
        return isSecure(securityType);
    }

    /** A secure connection retried with every server certificate accepted. */
    public void setTrustCertificates(boolean trust) {
        trustAll = trust;
    }

    public String describe() {
        return "smtp " + serverHost + ":" + port + " security " + withTrust(securityType, trustAll);
    }

    /** SSL (1) or TLS (2), with or without accepting all certificates (9, 10). */
    static boolean isSecure(int securityType) {
        return securityType == 1 || securityType == 2 || securityType == 9 || securityType == 10;
    }

    /** The security type that also accepts all certificates, when trustAll is set on SSL or TLS. */
    static int withTrust(int securityType, boolean trustAll) {
        return trustAll && (securityType == 1 || securityType == 2) ? securityType + 8 : securityType;
    }

}
