package ixrotix.util;

/** The mail set-up the backend keeps for an e-mail domain (EmailSetup.requestEmailInfo). */
public class DomainInfo {
    public HostType hostType;
    public ExchangeConfig[] exchangeConfigs;
    public ImapSettings[] imapConfigs;
    public Pop3Config[] pop3Configs;
}
