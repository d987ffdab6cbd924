package ixrotix.util;

import android.content.Context;

import org.json.JSONArray;

/**
 * One Exchange ActiveSync (or Lotus Traveler) account: its server, credentials and sync options,
 * as the domain configuration gives them or the user enters them.
 */
public class ExchangeConfig {
    public String emailAddress;
    /** The mail domain, the part of the address after "@". */
    public String domain;
    /** The Windows domain of the Exchange login. */
    public String exchangeDomain;
    /** The Windows domains to try the login with, from the domain configuration. */
    public JSONArray exchangeDomains;
    /** The user name as entered, or as the domain configuration gives it (often the e-mail address). */
    public String rawUsername;
    /** The login the server is asked with, e.g. "domain\\user" (buildUserName). */
    public String exchangeUser;
    public String exchangePassword;
    /** host[:port][/path] of the ActiveSync server. */
    public String exchangeHost;
    public String deviceId;
    public String deviceType = "Android";
    public boolean useSsl = true;
    public boolean acceptAllSslCerts;
    public String easProtocolVersion = "2.5";
    public String appTag;
    public String publicKey;
    public boolean exchangeGuardian;
    public int checkFrequency;
    public int syncWindow;
    public boolean defaultAccount;
    public boolean notificationEnabled;
    public boolean syncContacts;
    public boolean syncCalendar;
    public boolean syncTasks;

    public ExchangeConfig(Context context) {
        appTag = "etp";
    }

    /**
     * The login for a Windows domain: "domain\\user" when domainFirst is set, else "user@domain",
     * user being rawUsername (or else the e-mail address) up to any "@". An empty domain gives
     * the name unchanged.
     */
    public String buildUserName(String windowsDomain, boolean domainFirst) {
        String name = rawUsername != null && rawUsername.length() > 0 ? rawUsername : emailAddress;
        if (name == null) name = "";
        if (windowsDomain == null || windowsDomain.length() == 0) return name;
        int at = name.indexOf('@');
        String user = at >= 0 ? name.substring(0, at) : name;
        return domainFirst ? windowsDomain + "\\" + user : user + "@" + windowsDomain;
    }
}
