/*
 * Turns result messages from the account setup flow into UI changes on a CreateAccount screen.
 * arg1 picks the stage: 0 hands control back to the screen, 1 reports account-check errors, 2
 * reports a failed server connection and pre-fills the manual settings panels from msg.obj, 3
 * handles phone and invite problems, 4 handles policy errors, and 5 handles a failed settings
 * save. arg2, and in some branches what and obj, pick the exact error and its data. Each branch
 * runs on the handler's looper and shows at most one dialog, and codes that are not listed are
 * dropped without any UI change.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ixrotix.app.core.Strings;

import ixrotix.util.ActivationUtil;
import ixrotix.util.EmailSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.ExchangeConfig;
import ixrotix.util.ImapSettings;
import ixrotix.util.Pop3Config;
import ixrotix.util.SpinnerItem;

class CreateAccountResultHandler extends Handler {
    /**
     * The activity whose views this handler edits; RequestInviteClickListener also reaches the
     * screen through this field.
     */
    final CreateAccount account;

    CreateAccountResultHandler(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0:
                // Success code: no dialog is shown and the screen's applyComponentState decides
                // what comes next.
                this.account.applyComponentState();
                return;
            case 1:
                // Default message for this stage. Only sub-code 1 shows it, and sub-codes not
                // listed below reach the default case and show nothing.
                int error = Strings.accountCheckFailed;
                switch (msg.arg2) {
                    case 1:
                        error = Strings.accountCheckFailed;
                        ActivationUtil.showFormattedErrorDialog(this.account, error, new Object[0]);
                        return;
                    case 2:
                        // Sub-code 2 opens the manual Exchange panel first and only then reports
                        // exchangeSettingsRequired, so the panel is already in place behind the
                        // dialog.
                        error = Strings.exchangeSettingsRequired;
                        // This shows the Exchange credential panel and the error label, and hides
                        // the plain password field.
                        this.account.exchangeCredentialsPanel.setVisibility(View.VISIBLE);
                        this.account.errorLabel.setVisibility(View.VISIBLE);
                        this.account.passwordField.setVisibility(View.GONE);
                        // The protocol spinner is shown only when progressDialog is non-null and
                        // isBindSuccessful() returns true.
                        if (!(this.account.progressDialog == null || !this.account.progressDialog.isBindSuccessful())) {
                            this.account.protocolSpinner.setVisibility(View.VISIBLE);
                        }
                        // copyInputToFields runs only while the Exchange path field is empty, so
                        // text the user has already typed there is not passed through it again.
                        if (TextUtils.isEmpty(this.account.exchangePath.getText())) {
                            this.account.copyInputToFields();
                        }
                        // Focus is placed on the domain field so that typing can resume there once
                        // the error dialog is dismissed.
                        this.account.exchangeDomain.requestFocus();
                        ActivationUtil.showFormattedErrorDialog(this.account, error, new Object[0]);
                        return;
                    // Sub-code 3 puts the rejected server type into the message, using the enum
                    // name of the type decoded from msg.what as the single format argument.
                    case 3:
                        // In this case msg.what carries a host type code (EmailSetup.hostTypeToInt), not a message id.
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.unsupportedServerType,
                                new Object[]{EmailSetup.hostTypeFromInt(msg.what).name()});
                        return;
                    case 4:
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.accountCheckRefused, new Object[0]);
                        return;
                    // Sub-codes 124, 125 and 127 all show the same server-error text.
                    case 124:
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.accountServerError, new Object[0]);
                        return;
                    case 125:
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.accountServerError, new Object[0]);
                        return;
                    case 127:
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.accountServerError, new Object[0]);
                        return;
                    default:
                        return;
                }
            // Connection failure: arg2 holds the failure reason, or -1 when the reason is carried
            // in msg.what instead. err starts as the unspecified error, so a code found in neither
            // table still yields a message.
            case 2:
                int err = Strings.errorUnspecified;
                // Maps each reason code to a log entry and a message. Code 6, and any code not
                // listed, keeps errorUnspecified.
                switch (msg.arg2) {
                    case 0:
                        // Every reason is logged under the same fixed tag and only the reason name
                        // differs, so filtering by that tag catches all connection failures.
                        EtpLog.debug("CreateAccount--phone verification fail", "UNSPECIFIED_EXCEPTION");
                        err = Strings.errorUnspecified;
                        break;
                    case 1:
                        EtpLog.debug("CreateAccount--phone verification fail", "IOERROR");
                        err = Strings.errorIo;
                        break;
                    case 2:
                        EtpLog.debug("CreateAccount--phone verification fail", "TLS_REQUIRED");
                        err = Strings.errorTlsRequired;
                        break;
                    case 3:
                        EtpLog.debug("CreateAccount--phone verification fail", "AUTH_REQUIRED");
                        err = Strings.errorAuthRequired;
                        break;
                    case 4:
                        EtpLog.debug("CreateAccount--phone verification fail", "GENERAL_SECURITY");
                        err = Strings.errorGeneralSecurity;
                        break;
                    case 5:
                        EtpLog.debug("CreateAccount--phone verification fail", "AUTHENTICATION_FAILED");
                        err = Strings.errorAuthenticationFailed;
                        break;
                    case 7:
                        EtpLog.debug("CreateAccount--phone verification fail", "SECURITY_POLICIES_REQUIRED");
                        err = Strings.errorSecurityPoliciesRequired;
                        break;
                    case 8:
                        EtpLog.debug("CreateAccount--phone verification fail", "SECURITY_POLICIES_UNSUPPORTED");
                        err = Strings.errorSecurityPoliciesUnsupported;
                        break;
                    case 9:
                        EtpLog.debug("CreateAccount--phone verification fail", "PROTOCOL_VERSION_UNSUPPORTED");
                        err = Strings.errorProtocolVersionUnsupported;
                        break;
                    case 10:
                        EtpLog.debug("CreateAccount--phone verification fail", "CERTIFICATE_VALIDATION_ERROR");
                        err = Strings.errorCertificateValidation;
                        break;
                    case 123:
                        EtpLog.debug("CreateAccount--phone verification fail", "WRONG_EXCHANGE_HOST");
                        err = Strings.errorWrongExchangeHost;
                        break;
                }
                String str;
                // With arg2 of -1, the same table is applied to msg.what. Example: arg2 = -1 and
                // what = 5 gives errorAuthenticationFailed, and with an ImapSettings object the
                // dialog prefix later becomes SMTP rather than IMAP.
                if (msg.arg2 == -1) {
                    switch (msg.what) {
                        case 0:
                            EtpLog.debug("CreateAccount--phone verification fail", "UNSPECIFIED_EXCEPTION");
                            err = Strings.errorUnspecified;
                            break;
                        case 1:
                            EtpLog.debug("CreateAccount--phone verification fail", "IOERROR");
                            err = Strings.errorIo;
                            break;
                        case 2:
                            EtpLog.debug("CreateAccount--phone verification fail", "TLS_REQUIRED");
                            err = Strings.errorTlsRequired;
                            break;
                        case 3:
                            EtpLog.debug("CreateAccount--phone verification fail", "AUTH_REQUIRED");
                            err = Strings.errorAuthRequired;
                            break;
                        case 4:
                            EtpLog.debug("CreateAccount--phone verification fail", "GENERAL_SECURITY");
                            err = Strings.errorGeneralSecurity;
                            break;
                        case 5:
                            EtpLog.debug("CreateAccount--phone verification fail", "AUTHENTICATION_FAILED");
                            err = Strings.errorAuthenticationFailed;
                            break;
                        case 7:
                            EtpLog.debug("CreateAccount--phone verification fail", "SECURITY_POLICIES_REQUIRED");
                            err = Strings.errorSecurityPoliciesRequired;
                            break;
                        case 8:
                            EtpLog.debug("CreateAccount--phone verification fail", "SECURITY_POLICIES_UNSUPPORTED");
                            err = Strings.errorSecurityPoliciesUnsupported;
                            break;
                        case 9:
                            EtpLog.debug("CreateAccount--phone verification fail", "PROTOCOL_VERSION_UNSUPPORTED");
                            err = Strings.errorProtocolVersionUnsupported;
                            break;
                        case 10:
                            EtpLog.debug("CreateAccount--phone verification fail", "CERTIFICATE_VALIDATION_ERROR");
                            err = Strings.errorCertificateValidation;
                            break;
                        case 123:
                            EtpLog.debug("CreateAccount--phone verification fail", "WRONG_EXCHANGE_HOST");
                            err = Strings.errorWrongExchangeHost;
                            break;
                    }
                }
                // Every connection failure opens the manual settings panel the same way as the
                // Exchange-settings case of stage 1, whatever protocol failed.
                this.account.exchangeCredentialsPanel.setVisibility(View.VISIBLE);
                this.account.errorLabel.setVisibility(View.VISIBLE);
                this.account.passwordField.setVisibility(View.GONE);
                if (!(this.account.progressDialog == null || !this.account.progressDialog.isBindSuccessful())) {
                    this.account.protocolSpinner.setVisibility(View.VISIBLE);
                }
                // str stays null unless msg.obj is one of the three config types checked below,
                // and in that case it is passed on as null.
                str = null;
                // Exchange config: the form is pre-filled only while the Exchange path field is
                // empty, so a repeated failure does not overwrite values the user has already
                // corrected.
                if (msg.obj instanceof ExchangeConfig) {
                    str = "Exchange";
                    ExchangeConfig exchangeConfig = (ExchangeConfig) msg.obj;
                    if (TextUtils.isEmpty(this.account.exchangePath.getText())) {
                        // protocolSpinner index 0 is selected for Exchange here; the POP3 branch
                        // selects 2 and the IMAP branch selects 1.
                        this.account.protocolSpinner.setSelection(0);
                        this.account.exchangeDomain.requestFocus();
                        if (exchangeConfig != null) {
                            this.account.exchangeDomain.setText(exchangeConfig.exchangeDomain);
                            if (TextUtils.isEmpty(exchangeConfig.rawUsername)) {
                                if (TextUtils.isEmpty(exchangeConfig.exchangeDomain)) {
                                    this.account.exchangePath.setText(this.account.emailField.getText().toString());
                                } else {
                                    this.account.exchangePath.setText(this.account.emailField.getText().toString().split("@")[0]);
                                }
                            } else {
                                this.account.exchangePath.setText(exchangeConfig.rawUsername);
                            }
                            this.account.exchangeTrustAllCerts2.setText(exchangeConfig.exchangeHost);
                            this.account.exchangeSsl.setChecked(exchangeConfig.useSsl);
                            this.account.exchangeTrustAllCerts.setChecked(exchangeConfig.acceptAllSslCerts);
                        } else {
                            this.account.copyInputToFields();
                        }
                    }
                }
                // POP3 config: the fields are filled only while the POP e-mail field is empty.
                // Both the incoming POP panel and the outgoing SMTP panel are loaded from this one
                // object.
                if (msg.obj instanceof Pop3Config) {
                    str = msg.arg2 != -1 ? "POP3" : "SMTP";
                    Pop3Config pop3Config = (Pop3Config) msg.obj;
                    if (TextUtils.isEmpty(this.account.popEmail.getText())) {
                        this.account.protocolSpinner.setSelection(2);
                        this.account.popEmail.setText(pop3Config.username);
                        this.account.popPassword.setText(pop3Config.password);
                        this.account.popServer.setText(pop3Config.server);
                        // Port ints are turned into text by concatenation with an empty string, so
                        // 995 becomes "995".
                        this.account.popPort.setText("" + pop3Config.port);
                        SpinnerItem.selectItem(this.account.popSecurity, pop3Config.securityType);
                        this.account.popTrustAllCerts.setChecked(pop3Config.trustAll);
                        this.account.smtpServer.setText(pop3Config.smtpSettings.serverHost);
                        this.account.smtpPort.setText("" + pop3Config.smtpSettings.port);
                        SpinnerItem.selectItem(this.account.smtpSecurity, pop3Config.smtpSettings.securityType);
                        // The SMTP auth checkbox is set from smtpSettings.useSsl. When the state
                        // changes, setChecked fires any attached change listener, such as
                        // VisibilityToggleListener, which then shows or hides the auth panel to
                        // match.
                        this.account.smtpAuthCheckbox.setChecked(pop3Config.smtpSettings.useSsl);
                        this.account.smtpUsername.setText(pop3Config.smtpSettings.emailAddress);
                        this.account.smtpPassword.setText(pop3Config.smtpSettings.password);
                    }
                }
                // IMAP settings follow the same pattern, keyed on the IMAP e-mail field, and fill
                // an IMAP path prefix where the POP3 branch sets a trust-all flag.
                if (msg.obj instanceof ImapSettings) {
                    str = msg.arg2 != -1 ? "IMAP" : "SMTP";
                    ImapSettings imapSettings = (ImapSettings) msg.obj;
                    if (TextUtils.isEmpty(this.account.imapEmail.getText())) {
                        this.account.protocolSpinner.setSelection(1);
                        this.account.imapEmail.setText(imapSettings.username);
                        this.account.imapPassword.setText(imapSettings.password);
                        this.account.imapServer.setText(imapSettings.server);
                        this.account.imapPort.setText("" + imapSettings.port);
                        SpinnerItem.selectItem(this.account.imapSecurity, imapSettings.securityType);
                        this.account.imapPathPrefix.setText(imapSettings.pathPrefix);
                        this.account.smtpServer.setText(imapSettings.smtpSettings.serverHost);
                        this.account.smtpPort.setText("" + imapSettings.smtpSettings.port);
                        SpinnerItem.selectItem(this.account.smtpSecurity, imapSettings.smtpSettings.securityType);
                        this.account.smtpAuthCheckbox.setChecked(imapSettings.smtpSettings.useSsl);
                        this.account.smtpUsername.setText(imapSettings.smtpSettings.emailAddress);
                        this.account.smtpPassword.setText(imapSettings.smtpSettings.password);
                    }
                }
                // Shown last, after the panels are filled, with str as the protocol prefix and err
                // as the message.
                ActivationUtil.showPrefixedErrorDialog(this.account, str, err, new Object[0]);
                return;
            // Phone and invite stage: sub-code 1 flags the phone field inline instead of opening a
            // dialog, 3 shows a verification-failure dialog, 4 asks for an invite, and any other
            // sub-code is ignored.
            case 3:
                switch (msg.arg2) {
                    case 1:
                        EtpLog.verbose("CreateAccount", "ErrorType.PHONE");
                        // The error is attached to the field itself, and focus moves there so the
                        // number can be corrected at once.
                        this.account.phoneNumberField.setError(this.account.getString(Strings.invalidPhoneNumber));
                        this.account.phoneNumberField.requestFocus();
                        return;
                    case 3:
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.phoneVerificationFailed, new Object[0]);
                        return;
                    case 4:
                        // The invite dialog cannot be cancelled with back, so it closes only
                        // through its single Request Invite button, whose listener opens an e-mail
                        // draft before the dialog's default dismiss-on-click.
                        AlertDialog.Builder ab = new AlertDialog.Builder(this.account);
                        ab.setMessage(this.account.getString(Strings.inviteRequiredMessage)).setCancelable(false).setTitle(this.account.getString(Strings.errorDialogTitle)).setNegativeButton("Request Invite", new RequestInviteClickListener(this));
                        ab.create().show();
                        return;
                    default:
                        return;
                }
            // Policy stage: sub-code 1 shows the fixed policy-failure message, and 2 shows the
            // text carried in msg.obj, which must be a String for the cast to succeed (null passes
            // it).
            case 4:
                switch (msg.arg2) {
                    case 1:
                        EtpLog.verbose("CreateAccount", "ErrorType.GET_POLICY");
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.getPolicyFailed, new Object[0]);
                        return;
                    case 2:
                        // Non-cancelable, so only the Dismiss button closes it; its listener does
                        // nothing and the dialog's default dismiss-on-click does the closing.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this.account);
                        alert.setMessage((String) msg.obj).setCancelable(false).setTitle(this.account.getString(Strings.errorDialogTitle)).setNegativeButton(this.account.getString(Strings.dismissButton), new NoOpClickListener(this));
                        alert.create().show();
                        return;
                    default:
                        return;
                }
            // Save stage: only arg2 1 produces a dialog, and other sub-codes show nothing.
            case 5:
                switch (msg.arg2) {
                    case 1:
                        EtpLog.verbose("CreateAccount", "ErrorType.SAVE_SETTING");
                        ActivationUtil.showFormattedErrorDialog(this.account, Strings.saveSettingsFailed, new Object[0]);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
