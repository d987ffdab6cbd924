package ixrotix.util;

/** A POP3 account with the SMTP server it sends through. */
public class Pop3Config {
    public String server;
    public int port;
    /** See MailSettingsSync.applySecurityScheme: 1 SSL, 2 TLS, 9 and 10 the same accepting all certificates. */
    public int securityType;
    public String username;
    public String password;
    public boolean deleteFromServer;
    public boolean trustAll;
    public EmailAccountSettings smtpSettings = new EmailAccountSettings();

    /** The store URI the mail account is checked and created with, e.g. pop3+ssl+://user:pw@host:995. */
    public String getStoreUri() {
        return MailSettingsSync.buildUri("pop3", EmailAccountSettings.withTrust(securityType, trustAll), username, password, server, null, port);
    }

    public boolean isSecure() {
        return EmailAccountSettings.isSecure(securityType);
    }

    /** A secure connection retried with every server certificate accepted. */
    public void setTrustCertificates(boolean trust) {
        trustAll = trust;
    }

    public String describe() {
        return "pop3 " + server + ":" + port + " security " + EmailAccountSettings.withTrust(securityType, trustAll);
    }
}
