package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * String resources of the account-creation screen.
 */
public final class Strings {
    public static final int accountCheckFailed = R.string.accountCheckFailed;
    public static final int accountCheckRefused = R.string.accountCheckRefused;
    public static final int accountServerError = R.string.accountServerError;
    public static final int activationNoticeText = R.string.activationNoticeText;
    public static final int activationNoticeTitle = R.string.activationNoticeTitle;
    public static final int autoSyncLabel = R.string.autoSyncLabel;
    public static final int createAccountTitle = R.string.createAccountTitle;
    public static final int dialogNegativeButton = R.string.dialogNegativeButton;
    public static final int dialogPositiveButton = R.string.dialogPositiveButton;
    public static final int dismissButton = R.string.dismissButton;
    public static final int errorAuthRequired = R.string.errorAuthRequired;
    public static final int errorAuthenticationFailed = R.string.errorAuthenticationFailed;
    public static final int errorCertificateValidation = R.string.errorCertificateValidation;
    public static final int errorDialogTitle = R.string.errorDialogTitle;
    public static final int errorGeneralSecurity = R.string.errorGeneralSecurity;
    public static final int errorIo = R.string.errorIo;
    public static final int errorProtocolVersionUnsupported = R.string.errorProtocolVersionUnsupported;
    public static final int errorSecurityPoliciesRequired = R.string.errorSecurityPoliciesRequired;
    public static final int errorSecurityPoliciesUnsupported = R.string.errorSecurityPoliciesUnsupported;
    public static final int errorTlsRequired = R.string.errorTlsRequired;
    public static final int errorUnspecified = R.string.errorUnspecified;
    public static final int errorWrongExchangeHost = R.string.errorWrongExchangeHost;
    public static final int exchangeSettingsRequired = R.string.exchangeSettingsRequired;
    public static final int formIncompleteMessage = R.string.formIncompleteMessage;
    public static final int getPolicyFailed = R.string.getPolicyFailed;
    public static final int invalidEmailError = R.string.invalidEmailError;
    public static final int invalidPhoneError = R.string.invalidPhoneError;
    public static final int invalidPhoneNumber = R.string.invalidPhoneNumber;
    public static final int inviteRequestAddress = R.string.inviteRequestAddress;
    public static final int inviteRequestBody = R.string.inviteRequestBody;
    public static final int inviteRequestSubject = R.string.inviteRequestSubject;
    public static final int inviteRequiredMessage = R.string.inviteRequiredMessage;
    public static final int phoneVerificationFailed = R.string.phoneVerificationFailed;
    public static final int privacyPolicyTitle = R.string.privacyPolicyTitle;
    public static final int saveSettingsFailed = R.string.saveSettingsFailed;
    public static final int securityNone = R.string.securityNone;
    public static final int securitySsl = R.string.securitySsl;
    public static final int securitySslTrustAll = R.string.securitySslTrustAll;
    public static final int securityTls = R.string.securityTls;
    public static final int securityTlsTrustAll = R.string.securityTlsTrustAll;
    public static final int termsOfServiceTitle = R.string.termsOfServiceTitle;
    public static final int unsupportedServerType = R.string.unsupportedServerType;
    public static final int verificationDialogTitle = R.string.verificationDialogTitle;
    public static final int wifiNotConnectedMessage = R.string.wifiNotConnectedMessage;
    public static final int wifiOnlyLabel = R.string.wifiOnlyLabel;
    public static final int wifiOnlyNoticeMessage = R.string.wifiOnlyNoticeMessage;
    public static final int xmppSettingsUnavailable = R.string.xmppSettingsUnavailable;
}
