package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * View ids of the account-creation layout.
 */
public final class Ids {
    public static final int autoSyncCheckbox = R.id.autoSyncCheckbox;
    public static final int countryCodeLabel = R.id.countryCodeLabel;
    public static final int countrySpinner = R.id.countrySpinner;
    public static final int emailInput = R.id.emailInput;
    public static final int errorLabel = R.id.errorLabel;
    public static final int exchangeCredentialsPanel = R.id.exchangeCredentialsPanel;
    public static final int exchangeDomain = R.id.exchangeDomain;
    public static final int exchangeOptionsPanel = R.id.exchangeOptionsPanel;
    public static final int exchangePanel = R.id.exchangePanel;
    public static final int exchangePassword = R.id.exchangePassword;
    public static final int exchangeServer = R.id.exchangeServer;
    public static final int exchangeSslCheckbox = R.id.exchangeSslCheckbox;
    public static final int exchangeTrustCertsCheckbox = R.id.exchangeTrustCertsCheckbox;
    public static final int exchangeUsername = R.id.exchangeUsername;
    public static final int imapEmail = R.id.imapEmail;
    public static final int imapPanel = R.id.imapPanel;
    public static final int imapPassword = R.id.imapPassword;
    public static final int imapPathPrefix = R.id.imapPathPrefix;
    public static final int imapPort = R.id.imapPort;
    public static final int imapSecurity = R.id.imapSecurity;
    public static final int imapServer = R.id.imapServer;
    public static final int nextButton = R.id.nextButton;
    public static final int passwordInput = R.id.passwordInput;
    public static final int phoneNumberInput = R.id.phoneNumberInput;
    public static final int phoneSection = R.id.phoneSection;
    public static final int popEmail = R.id.popEmail;
    public static final int popPanel = R.id.popPanel;
    public static final int popPassword = R.id.popPassword;
    public static final int popPort = R.id.popPort;
    public static final int popSecurity = R.id.popSecurity;
    public static final int popServer = R.id.popServer;
    public static final int popTrustAllCerts = R.id.popTrustAllCerts;
    public static final int protocolSpinner = R.id.protocolSpinner;
    public static final int smtpAuthCheckbox = R.id.smtpAuthCheckbox;
    public static final int smtpAuthPanel = R.id.smtpAuthPanel;
    public static final int smtpPanel = R.id.smtpPanel;
    public static final int smtpPassword = R.id.smtpPassword;
    public static final int smtpPort = R.id.smtpPort;
    public static final int smtpSecurity = R.id.smtpSecurity;
    public static final int smtpServer = R.id.smtpServer;
    public static final int smtpUsername = R.id.smtpUsername;
    public static final int titleText = R.id.titleText;
    public static final int wifiOnlyCheckbox = R.id.wifiOnlyCheckbox;
}
