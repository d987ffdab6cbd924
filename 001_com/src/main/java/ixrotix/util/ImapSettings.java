package ixrotix.util;

/**
 * An IMAP account with the SMTP server it sends through. The account checks take it as a
 * Pop3Config, with its own store URI.
 */
public class ImapSettings extends Pop3Config {
    public String pathPrefix;

    /** The store URI the mail account is created with, e.g. imap+ssl+://user:pw@host:993/prefix. */
    @Override
    public String getStoreUri() {
        String prefix = pathPrefix;
        if (prefix != null && prefix.startsWith("/")) prefix = prefix.substring(1);
        return MailSettingsSync.buildUri("imap", EmailAccountSettings.withTrust(securityType, trustAll), username, password,
                server, prefix == null || prefix.length() == 0 ? null : prefix, port);
    }

    @Override
    public String describe() {
        return "imap " + server + ":" + port + " security " + EmailAccountSettings.withTrust(securityType, trustAll);
    }
}
