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
        return MailSettingsSync.buildUri("smtp", port, getUserName(), password, serverHost, null, securityType);
    }

    public String getSmtpUriWithoutUser() {
        // Uses the full address and an empty password, whatever userNameOnly says.
        return MailSettingsSync.buildUri("smtp", port, emailAddress, "", serverHost, null, securityType);
    }

}
