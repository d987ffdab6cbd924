package com.ixrotix.app.core.activation;

/** What activation hands back: the device's XMPP account and the keys of its domain. */
public class ActivationResult {
    public String xmppUser;
    public String xmppPassword;
    public int xmppPort;
    public String xmppHost;
    public String xmppNode;
    public String xmppLink;
    public String xmppLinkPassword;
    public String xmppUserPubsubNode;
    public String xmppPubsubService;
    public String domainPublicKey;
    public String deviceAesKey;
    public String subscriberId;
}
