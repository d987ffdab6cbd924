/*
 * Activity that collects an account e-mail, password and phone number (or a Wi-Fi-only choice),
 * plus Exchange, IMAP/SMTP or POP3/SMTP server settings, checks them as they change, and hands
 * them to a verification dialog. onCreate builds every view through initViews, which attaches one
 * shared validationWatcher to the text fields and gives each spinner a listener object built with
 * this activity. validateCurrentProtocol either checks the main form or the fields of the protocol
 * chosen in protocolSpinner, and the result decides whether the next button is enabled. A click on
 * next passes a Wi-Fi check and attemptSubmit before createAccount opens an AccountCreationDialog,
 * and onActivityResult forwards results to that dialog.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrotix.app.core.Colors;
import com.ixrotix.app.core.Ids;
import com.ixrotix.app.core.Layouts;
import com.ixrotix.app.core.Strings;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import ixrotix.receiver.LocaleChangeListener;
import ixrotix.receiver.LocaleChangeReceiver;
import ixrotix.util.ActivationUtil;
import ixrotix.util.CountryCodes;
import ixrotix.util.EmailAccount;
import ixrotix.util.Notifications;
import ixrotix.util.SecurityOptions;
import ixrotix.util.SpinnerItem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activation screen where the user enters the account e-mail, password and phone number.
 */
public class CreateAccount extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LocaleChangeListener {
    /**
     * Created anew in every onStart and ended in onStop, so onStop depends on onStart having run
     * first.
     */
    ixrotix.util.AnalyticsTracker lifecycleHelper;

    View exchangePanel;
    private View exchangeOptionsPanel;
    Spinner protocolSpinner;
    private View imapPanel;
    private View smtpPanel;
    private View popPanel;
    EditText imapEmail;
    EditText imapPassword;
    EditText imapServer;
    EditText imapPort;
    Spinner imapSecurity;
    EditText imapPathPrefix;
    EditText smtpServer;
    EditText smtpPort;
    Spinner smtpSecurity;
    CheckBox smtpAuthCheckbox;
    View smtpAuthPanel;
    EditText smtpUsername;
    EditText smtpPassword;
    EditText popEmail;
    EditText popPassword;
    EditText popServer;
    EditText popPort;
    Spinner popSecurity;
    CheckBox popTrustAllCerts;

    TextView errorLabel;
    Button nextButton;

    EditText emailField;
    Spinner countrySpinner;
    private EditText exchangePassword;
    TextView countryCodeLabel;
    EditText phoneNumberField;
    CheckBox wifiOnlyCheckbox;
    CheckBox autoSyncCheckbox;
    EditText exchangeDomain;
    EditText exchangePath;
    EditText exchangeTrustAllCerts2;
    CheckBox exchangeSsl;
    CheckBox exchangeTrustAllCerts;
    /**
     * Its visibility decides which password is required: passwordField while it is GONE,
     * exchangePassword while it is VISIBLE and Exchange is selected (see isFormInvalid).
     */
    View exchangeCredentialsPanel;
    EditText passwordField;
    /**
     * Stays null until createAccount runs, which is why onActivityResult checks it before
     * forwarding.
     */
    AccountCreationDialog progressDialog = null;

    EmailAccount countryInfo = null;

    /**
     * Static, set in onCreate and cleared in onDestroy, so code reading it must expect null
     * whenever no instance is between those two calls.
     */
    public static Handler mainHandler;

    @Override
    public void onStart() {
        super.onStart();
        lifecycleHelper = new ixrotix.util.AnalyticsTracker(this, getClass(), ixrotix.util.AnalyticsTracker.flurryKeyPrimary);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.endFlurrySession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler = null;
    }

    /**
     * The order matters: setContentView must come before any findViewById, and the four init
     * helpers must run before updateProtocolPanels, which toggles their panels and validates their
     * fields. validationWatcher is a field initializer, so it already exists when this runs.
     */
    private void initViews() {
        setTitle(getString(Strings.createAccountTitle));
        // Shows the activation notification that applyComponentState later cancels.
        ActivationUtil.showNotification(this.getApplicationContext());
        setContentView(Layouts.createAccount);

        TextView tvTitle = (TextView) this.findViewById(Ids.titleText);
        tvTitle.setText(getString(Strings.createAccountTitle));
        int color = getResources().getColor(Colors.titleText);
        tvTitle.setTextColor(color);

        exchangePanel = findViewById(Ids.exchangePanel);
        emailField = (EditText) findViewById(Ids.emailInput);
        passwordField = (EditText) findViewById(Ids.passwordInput);
        wifiOnlyCheckbox = (CheckBox) findViewById(Ids.wifiOnlyCheckbox);
        phoneNumberField = (EditText) findViewById(Ids.phoneNumberInput);
        errorLabel = (TextView) findViewById(Ids.errorLabel);

        exchangeCredentialsPanel = findViewById(Ids.exchangeCredentialsPanel);
        // Hiding this panel makes isFormInvalid require passwordField rather than
        // exchangePassword.
        exchangeCredentialsPanel.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);

        // These three strings are compared literally in updateProtocolPanels and
        // validateCurrentProtocol, so renaming one here silently disables its branch there.
        String[] proto = {"Exchange", "IMAP", "POP3"};
        protocolSpinner = (Spinner) findViewById(Ids.protocolSpinner);
        ArrayAdapter aprotocol = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, proto);
        aprotocol.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        // With the spinner hidden, validateCurrentProtocol takes the main-form path through
        // updateNextButton. Its selection still defaults to the first item, "Exchange", which
        // decides the panels shown by updateProtocolPanels.
        protocolSpinner.setVisibility(View.GONE);
        protocolSpinner.setAdapter(aprotocol);
        protocolSpinner.setOnItemSelectedListener(new ProtocolSelectionListener(this));

        autoSyncCheckbox = (CheckBox) findViewById(Ids.autoSyncCheckbox);
        autoSyncCheckbox.setText(getString(Strings.autoSyncLabel));

        countrySpinner = (Spinner) findViewById(Ids.countrySpinner);
        countryCodeLabel = (TextView) findViewById(Ids.countryCodeLabel);

        passwordField.setTypeface(Typeface.DEFAULT);
        emailField.addTextChangedListener(validationWatcher);
        passwordField.addTextChangedListener(validationWatcher);
        phoneNumberField.addTextChangedListener(validationWatcher);

        // A visible hardware keyboard gets numeric input. The hidden-keyboard case changes nothing
        // here, while onConfigurationChanged switches that case to phone input.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            phoneNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }

        nextButton = (Button) findViewById(Ids.nextButton);
        nextButton.setOnClickListener(this);
        // Starts disabled; only the validation methods enable it once the required fields pass.
        nextButton.setEnabled(false);

        wifiOnlyCheckbox.setOnClickListener(this);

        countrySpinner.setOnItemSelectedListener(new CountryCodeSelectionListener(this));

        initExchangeViews();
        initPopViews();
        initImapViews();
        initSmtpViews();
        // Fills the country spinner and phone field before logPhoneState makes the phone section
        // visible.
        initPhoneDefaults();
        updateProtocolPanels();

        // Runs last and forces the phone section visible and the Wi-Fi-only box unchecked,
        // whatever the earlier steps left.
        logPhoneState();
    }

    /**
     * Called from onResume so both checkbox labels are read again from the current locale's
     * resources each time the screen returns.
     */
    private void refreshLabels() {
        ixrotix.util.EtpLog.debug("CreateAccount", "Initialize strings to fix localization problem.");
        autoSyncCheckbox.setText(getString(Strings.autoSyncLabel));
        wifiOnlyCheckbox.setText(Strings.wifiOnlyLabel);
    }

    /**
     * exchangeSsl reports to this activity's onCheckedChanged, which ties the trust-certificates
     * box to it. Every text field here feeds the shared validationWatcher.
     */
    private void initExchangeViews() {
        exchangeOptionsPanel = findViewById(Ids.exchangeOptionsPanel);
        exchangeDomain = (EditText) findViewById(Ids.exchangeDomain);
        // Bound to Ids.exchangeUsername; buildExchangeUri reads it as the user name, and
        // exchangeTrustAllCerts2 (bound to Ids.exchangeServer) as the host.
        exchangePath = (EditText) findViewById(Ids.exchangeUsername);
        exchangePassword = (EditText) findViewById(Ids.exchangePassword);
        exchangeTrustAllCerts2 = (EditText) findViewById(Ids.exchangeServer);
        exchangeSsl = (CheckBox) findViewById(Ids.exchangeSslCheckbox);
        exchangeSsl.setOnCheckedChangeListener(this);
        exchangeTrustAllCerts = (CheckBox) findViewById(Ids.exchangeTrustCertsCheckbox);

        exchangePassword.setTypeface(Typeface.DEFAULT);
        exchangeDomain.addTextChangedListener(validationWatcher);
        exchangePath.addTextChangedListener(validationWatcher);
        exchangePassword.addTextChangedListener(validationWatcher);
        exchangeTrustAllCerts2.addTextChangedListener(validationWatcher);
    }

    /**
     * Reads the SpinnerItem chosen in imapSecurity, whose value must be an Integer or the cast
     * throws. For example, a value of 3 gives 3 & 1 = 1 and port 993, and a value of 2 gives 0 and
     * port 143.
     */
    final void updateImapPort() {
        SpinnerItem selected = (SpinnerItem) imapSecurity.getSelectedItem();
        // The lowest bit of the security type selects the secure port
        boolean ssl = (((Integer) selected.value).intValue() & 1) != 0;
        int port = ssl ? 993 : 143;
        // Overwrites any port the user typed, so changing the security choice resets a custom
        // port.
        imapPort.setText(Integer.toString(port));
    }

    private void initImapViews() {
        imapPanel = findViewById(Ids.imapPanel);
        imapEmail = (EditText) findViewById(Ids.imapEmail);
        imapPassword = (EditText) findViewById(Ids.imapPassword);
        imapServer = (EditText) findViewById(Ids.imapServer);
        imapPort = (EditText) findViewById(Ids.imapPort);
        imapSecurity = (Spinner) findViewById(Ids.imapSecurity);
        imapPathPrefix = (EditText) findViewById(Ids.imapPathPrefix);

        // Each security spinner gets its own adapter over a fresh SecurityOptions list, so the
        // three selections are independent.
        ArrayAdapter securityTypes = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, SecurityOptions.create(this)
        );
        securityTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        imapSecurity.setAdapter(securityTypes);

        imapSecurity.setOnItemSelectedListener(new ImapPortSelectionListener(this));

        imapPassword.setTypeface(Typeface.DEFAULT);
        imapEmail.addTextChangedListener(validationWatcher);
        imapPassword.addTextChangedListener(validationWatcher);
        imapServer.addTextChangedListener(validationWatcher);
        imapPort.addTextChangedListener(validationWatcher);
    }

    /**
     * Same bit test as updateImapPort: an odd security value gives 995 and an even one gives 110.
     */
    final void updatePopPort() {
        SpinnerItem selected = (SpinnerItem) popSecurity.getSelectedItem();
        // The lowest bit of the security type selects the secure port
        boolean ssl = (((Integer) selected.value).intValue() & 1) != 0;
        int port = ssl ? 995 : 110;
        popPort.setText(Integer.toString(port));
    }

    private void initPopViews() {
        popPanel = findViewById(Ids.popPanel);
        popEmail = (EditText) findViewById(Ids.popEmail);
        popPassword = (EditText) findViewById(Ids.popPassword);
        popServer = (EditText) findViewById(Ids.popServer);
        popPort = (EditText) findViewById(Ids.popPort);
        popSecurity = (Spinner) findViewById(Ids.popSecurity);
        popTrustAllCerts = (CheckBox) findViewById(Ids.popTrustAllCerts);

        ArrayAdapter securityTypes = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, SecurityOptions.create(this)
        );
        securityTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        popSecurity.setAdapter(securityTypes);

        popSecurity.setOnItemSelectedListener(new PopPortSelectionListener(this));

        popPassword.setTypeface(Typeface.DEFAULT);
        popEmail.addTextChangedListener(validationWatcher);
        popPassword.addTextChangedListener(validationWatcher);
        popServer.addTextChangedListener(validationWatcher);
        popPort.addTextChangedListener(validationWatcher);
    }

    /**
     * An odd security value gives 465 and an even one gives 587, written into smtpPort and
     * replacing what was typed.
     */
    final void updateSmtpPort() {
        SpinnerItem selected = (SpinnerItem) smtpSecurity.getSelectedItem();
        // The lowest bit of the security type selects the secure port
        boolean ssl = (((Integer) selected.value).intValue() & 1) != 0;
        int port = ssl ? 465 : 587;
        smtpPort.setText(Integer.toString(port));
    }

    private void initSmtpViews() {
        smtpPanel = findViewById(Ids.smtpPanel);
        smtpServer = (EditText) findViewById(Ids.smtpServer);
        smtpPort = (EditText) findViewById(Ids.smtpPort);
        smtpSecurity = (Spinner) findViewById(Ids.smtpSecurity);
        smtpAuthCheckbox = (CheckBox) findViewById(Ids.smtpAuthCheckbox);
        smtpAuthPanel = findViewById(Ids.smtpAuthPanel);
        smtpUsername = (EditText) findViewById(Ids.smtpUsername);
        smtpPassword = (EditText) findViewById(Ids.smtpPassword);

        ArrayAdapter securityTypes = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, SecurityOptions.create(this)
        );
        securityTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        smtpSecurity.setAdapter(securityTypes);

        smtpSecurity.setOnItemSelectedListener(new SmtpPortSelectionListener(this));

        smtpPassword.setTypeface(Typeface.DEFAULT);
        smtpServer.addTextChangedListener(validationWatcher);
        smtpPort.addTextChangedListener(validationWatcher);
        smtpUsername.addTextChangedListener(validationWatcher);
        smtpPassword.addTextChangedListener(validationWatcher);
        // The checkbox's listener controls the auth fields, and isSmtpValid requires smtpUsername
        // and smtpPassword only while the box is checked.
        smtpAuthCheckbox.setOnCheckedChangeListener(new VisibilityToggleListener(this));
    }

    /**
     * Shows exactly one of the Exchange, POP3 and IMAP panels; the SMTP panel appears only for
     * POP3 and IMAP. An unmatched selection leaves every panel as it was but still revalidates.
     */
    final void updateProtocolPanels() {
        String selected = (String) protocolSpinner.getSelectedItem();
        if (selected.equals("Exchange")) {
            showExchangePanel();
            hidePopPanel();
            hideImapPanel();
            hideSmtpPanel();
            noopForExchange();
        } else if (selected.equals("POP3")) {
            hideExchangePanel();
            showPopPanel();
            hideImapPanel();
            showSmtpPanel();
            noopForPop();
        } else if (selected.equals("IMAP")) {
            hideExchangePanel();
            hidePopPanel();
            showImapPanel();
            showSmtpPanel();
            noopForExchange();
        }

        // Revalidates because the set of required fields changes with the protocol.
        validateCurrentProtocol();
    }

    private void showExchangePanel() {
        exchangePanel.setVisibility(View.VISIBLE);
    }

    private void showPopPanel() {
        popPanel.setVisibility(View.VISIBLE);
    }

    private void showImapPanel() {
        imapPanel.setVisibility(View.VISIBLE);
    }

    private void showSmtpPanel() {
        smtpPanel.setVisibility(View.VISIBLE);
    }

    private void noopForExchange() {
        /* Do nothing */
    }

    private void hideExchangePanel() {
        exchangePanel.setVisibility(View.GONE);
    }

    private void hidePopPanel() {
        popPanel.setVisibility(View.GONE);
    }

    private void hideImapPanel() {
        imapPanel.setVisibility(View.GONE);
    }

    private void hideSmtpPanel() {
        smtpPanel.setVisibility(View.GONE);
    }

    private void noopForPop() {
        /* Do nothing */
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Constructed in onCreate on the main thread, so the no-argument Handler is bound to the
        // main looper.
        CreateAccount.mainHandler = new Handler();
        Notifications.show(this, false, null, "activation", getString(Strings.activationNoticeTitle), getString(Strings.activationNoticeText), 0);
        LocaleChangeReceiver.a(this.getClass().getName(), this);
    }

    /**
     * Copies what the user typed in the first panel into the protocol-specific
     * text fields.
     */
    final void copyInputToFields() {
        String email = emailField.getText().toString().trim();
        String[] parts = email.split("@");
        String username = parts[0].trim();
        String domain = parts[1].trim();

        // The domain fills both the Exchange domain field and the field bound to
        // Ids.exchangeServer.
        exchangeDomain.setText(domain);
        exchangePath.setText(username);
        exchangePassword.setText(passwordField.getText().toString());
        exchangeTrustAllCerts2.setText(domain);

        popEmail.setText(email);
        popPassword.setText(passwordField.getText().toString());

        imapEmail.setText(email);
        imapPassword.setText(passwordField.getText().toString());

        // SMTP logs in with the full e-mail address, while Exchange gets only the part before '@'.
        smtpUsername.setText(email);
        smtpPassword.setText(passwordField.getText().toString());
    }

    /**
     * Enables or disables the launcher components according to the device
     * and the account type.
     */
    final void applyComponentState() {
        // Cancels the notification shown in initViews and records the ACTIVATED state before
        // changing which components are enabled.
        ActivationUtil.cancelNotification(this.getApplicationContext());
        com.ixrotix.service.AccountConfig config = new com.ixrotix.service.AccountConfig(this);
        config.setActivationState(com.ixrotix.service.ActivationState.ACTIVATED);

        // With an active theme, both components are disabled. Otherwise HomeButton is enabled, and
        // the call-log loader is enabled only for the account type "phone"; any other value, such
        // as "wifi", disables it.
        boolean enable = ixrotix.util.ThemeResources.isThemeActive(this);
        if (enable) {
            ComponentName cnHomeButton = new ComponentName(getPackageName(), "com.ixrotix.app.core.HomeButton");
            ComponentName cnCalllogLoader = new ComponentName(getPackageName(), "com.ixrotix.app.core.CalllogLoader");
            getPackageManager().setComponentEnabledSetting(cnHomeButton, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
            getPackageManager().setComponentEnabledSetting(cnCalllogLoader, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
        } else {
            ComponentName cnHomeButton = new ComponentName(getPackageName(), "com.ixrotix.app.core.HomeButton");
            ComponentName cnCalllogLoader = new ComponentName(getPackageName(), "com.ixrotix.app.core.CalllogLoader");

            getPackageManager().setComponentEnabledSetting(cnHomeButton, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            String account_type = config.getAccountType();
            if (account_type.equals("phone")) {
                ixrotix.util.EtpLog.debug("CreateAccount", "Enable calllog loader for phone account type");
                getPackageManager().setComponentEnabledSetting(cnCalllogLoader, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
            } else {
                ixrotix.util.EtpLog.debug("CreateAccount", "Disable calllog loader for wifi-only account type");
                getPackageManager().setComponentEnabledSetting(cnCalllogLoader, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
            }
        }

        // Started only after every component setting has been applied.
        new FinishThread(this).start();
    }

    /**
     * Returns silently when there is no network. After that the main form is checked again,
     * because the button state may come from a protocol check that did not run isFormInvalid.
     */
    private void attemptSubmit() {
        if (!ActivationUtil.isNetworkAvailable(this)) {
            return;
        }

        if (isFormInvalid()) {
            ActivationUtil.showMessageDialog(this, getString(Strings.formIncompleteMessage));
            return;
        }

        createAccount();
    }

    /**
     * Validates the fields of the selected protocol, or the main form when
     * the protocol selection is hidden.
     */
    final void validateCurrentProtocol() {
        // With the protocol spinner hidden, only the main form counts.
        if (protocolSpinner.getVisibility() != View.VISIBLE) {
            updateNextButton();
        } else {
            String selected = (String) protocolSpinner.getSelectedItem();
            if (selected.equals("Exchange")) {
                // These checks set nextButton themselves; this method relies on that side effect
                // rather than on their return values.
                isExchangeValid();
            } else if (selected.equals("POP3")) {
                isPopValid();
                isSmtpValid();
            } else if (selected.equals("IMAP")) {
                isImapValid();
                isSmtpValid();
            }
        }
    }

    /**
     * Validates the main form and enables the next button accordingly.
     */
    private void updateNextButton() {
        // Clears the e-mail error once the password that is currently required is filled in:
        // passwordField while the credentials panel is GONE, or exchangePassword while it is
        // VISIBLE with Exchange selected.
        if ((!passwordField.getText().toString().equals("") && exchangeCredentialsPanel.getVisibility() == View.GONE) ||
                (!exchangePassword.getText().toString().equals("") && exchangeCredentialsPanel.getVisibility() == View.VISIBLE
                        && ((String) protocolSpinner.getSelectedItem()).equals("Exchange"))) {
            emailField.setError(null);
        }
        nextButton.setEnabled(!isFormInvalid());
    }

    /**
     * Checks the form's required fields.
     *
     * @return True if a required field is missing or invalid
     */
    private boolean isFormInvalid() {
        // The checks short-circuit in order. An empty e-mail returns before isEmailValid, so no
        // error text is set on it, and isPhoneValid (which may mark the phone field) runs only
        // once the e-mail and password pass. The spinner cast runs only while the credentials
        // panel is visible.
        return
                emailField.getText().toString().equals("") ||
                        !isEmailValid(emailField) ||
                        (passwordField.getText().toString().equals("") && exchangeCredentialsPanel.getVisibility() == View.GONE) ||
                        (exchangePassword.getText().toString().equals("") && exchangeCredentialsPanel.getVisibility() == View.VISIBLE
                                && ((String) protocolSpinner.getSelectedItem()).equals("Exchange")) ||
                        !isPhoneValid()
                ;
    }

    private boolean isEmailValid(EditText input) {
        String email = input.getText().toString();
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(email);
        boolean isValid = matcher.matches();
        // The error is shown only if the field already had one or is not focused, so the first
        // keystrokes while typing raise no error. It tests emailField, not input, so this suits
        // only calls that pass emailField.
        if (!isValid && (emailField.getError() != null || !emailField.isFocused())) {
            input.setError(getString(Strings.invalidEmailError));
        } else {
            input.setError(null);
        }
        return isValid;
    }

    private boolean isPhoneValid() {
        boolean isValid = false;
        // With Wi-Fi only, no number is needed. Otherwise a blank number is invalid without an
        // error mark, and a typed number goes through the digit check below.
        if (wifiOnlyCheckbox.isChecked()) {
			/*
			 * OK to include but there's no phone number to validate.
			 */
            isValid = true;
        } else if (!wifiOnlyCheckbox.isChecked() && phoneNumberField.getText().toString().equals("")) {
			/*
			 * The "wifi only" checkbox is not checked and the phone number
			 * is blank, so this form isn't valid.
			 */
            isValid = false;
        } else {
            String phoneNumberStr = (String) phoneNumberField.getText().toString();

            // Digits only, over the whole string: "5551234" passes, while "555-1234" and
            // "+15551234" fail and get the error text.
            Pattern phonePattern = Pattern.compile("\\d+");
            Matcher phoneNumberMatcher = phonePattern.matcher(phoneNumberStr);
            isValid = phoneNumberMatcher.matches();
            if (!isValid) {
                phoneNumberField.setError(getString(Strings.invalidPhoneError));
            } else {
                phoneNumberField.setError(null);
            }
        }

        return isValid;
    }

    private void createAccount() {
        // Defaults to "phone" and becomes "wifi" only when the Wi-Fi-only box is checked. The same
        // choice also empties the number passed by getFullPhoneNumber.
        String account_type = "phone";

        if (wifiOnlyCheckbox.isChecked()) {
            account_type = "wifi";
            ixrotix.util.EtpLog.debug("CreateAccount", "isChecked");
        }
        ixrotix.util.EtpLog.debug("CreateAccount", "account_type: " + account_type);

        progressDialog = new AccountCreationDialog(this);
        // The dialog gets accountHandler for its results and is kept in progressDialog so
        // onActivityResult can reach it.
        progressDialog.setup(createCountryInfo(account_type), getSelectedCountryCode(), getFullPhoneNumber(), Boolean.valueOf(autoSyncCheckbox.isChecked()), account_type, accountHandler);
        progressDialog.setTitle(getString(Strings.verificationDialogTitle));
        progressDialog.show();
        progressDialog.startVerification();
    }

    /**
     * Besides logging the telephony state, this resets the UI to phone mode: the section is shown
     * and Wi-Fi only is unchecked.
     */
    private void logPhoneState() {
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tMgr.getPhoneType();
        int networkType = tMgr.getNetworkType();

        ixrotix.util.EtpLog.debug("CreateAccount", "phone type: " + phoneType);
        ixrotix.util.EtpLog.debug("CreateAccount", "network type: " + networkType);
        ixrotix.util.EtpLog.debug("CreateAccount", "sim state: " + tMgr.getSimState());

        setPhoneSectionVisible(true);
        wifiOnlyCheckbox.setVisibility(View.VISIBLE);
        wifiOnlyCheckbox.setChecked(false);
    }

    private void setPhoneSectionVisible(boolean visible) {
        LinearLayout phoneSection = (LinearLayout) findViewById(Ids.phoneSection);
        if (visible)
            phoneSection.setVisibility(View.VISIBLE);
        else
            phoneSection.setVisibility(View.GONE);
    }

    private String getFullPhoneNumber() {
        // Joins the label text and the local number. For example, a label of "+44" and a number of
        // "7700900123" give "+447700900123"; with Wi-Fi only it returns "".
        return wifiOnlyCheckbox.isChecked() ? "" : countryCodeLabel.getText().toString() + phoneNumberField.getText();
    }

    private String getSelectedCountryCode() {
        // The spinner shows country names, so the code is looked up by the selected name.
        return CountryCodes.getCountryCodeByName(this, (String) countrySpinner.getSelectedItem());
    }

    private void initPhoneDefaults() {
        countryInfo = new EmailAccount();

        String[] allCountries = CountryCodes.getCountryNames(this);
        // Sorting is required because Arrays.binarySearch below needs a sorted array to find the
        // preset country's index.
        Arrays.sort(allCountries);

        ArrayAdapter countryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, allCountries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        String isoCountryCode = CountryCodes.getCountryCode(this);
        // A null ISO code falls back to "US". If no country name is found, the label is left
        // unchanged and countryCode stays "".
        if (isoCountryCode == null)
            // Fall back to the US
            isoCountryCode = "US";

        // Try to preset the country to the phone country
        String countryName = CountryCodes.getCountryName(this, isoCountryCode);
        String countryCode = "";
        if (countryName != null) {
            countrySpinner.setSelection(Arrays.binarySearch(allCountries, countryName));
            countryCode = CountryCodes.getDialingCode(isoCountryCode);
            countryCodeLabel.setText("+" + countryCode);
        }

        // Try to fill the user's phone number.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telephonyManager.getLine1Number();

        // A null or empty line number leaves the phone field untouched.
        if (!TextUtils.isEmpty(phoneNumber)) {
            ixrotix.util.EtpLog.debug("CreateAccount", "Origin Line1Number: " + phoneNumber);
            // Some phone numbers start with country prefix.
            // We need to drop it to make them local numbers
            // and add country code to the front instead.
            if (phoneNumber.startsWith("+" + countryCode)) {
                phoneNumber = phoneNumber.substring(countryCode.length() + 1);
            } else if (phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.substring(1);
            } else if (phoneNumber.startsWith(countryCode)) {
                phoneNumber = phoneNumber.substring(countryCode.length());
            }

            // Parsing "+447700900123" gives the national significant number "7700900123". If
            // parsing throws, the stripped number from above is written to the field instead.
            try {
                String prefixedNumber = "+" + countryCode + phoneNumber;
                ixrotix.util.EtpLog.debug("CreateAccount", "Number with country prefix: " + prefixedNumber);

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                PhoneNumber parsedNum = phoneUtil.parse(prefixedNumber, null);
                phoneNumber = phoneUtil.getNationalSignificantNumber(parsedNum);
                ixrotix.util.EtpLog.debug("CreateAccount", "National significant number: " + phoneNumber);
            } catch (NumberParseException e) {
                ixrotix.util.EtpLog.error("CreateAccount", "NumberParseException was thrown: " + e.toString());
            } catch (IncompatibleClassChangeError e) {
                ixrotix.util.EtpLog.error("CreateAccount", "IncompatibleClassChangeError was thrown: " + e.toString());
            }

            phoneNumberField.setText(phoneNumber);
        }
    }

    private EmailAccount createCountryInfo(String region) {
        throw new IllegalStateException("who call me?");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The input type follows the hardware keyboard: numeric while it is exposed, phone-style
        // while it is hidden.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            phoneNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results before createAccount have no dialog to go to and are dropped.
        if (progressDialog != null) {
            progressDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only text length matters, so a field holding just spaces counts as filled.
     */
    private static boolean hasText(TextView editText) {
        return editText.getText() != null && editText.getText().length() > 0;
    }

    /**
     * Requires the user name and the field bound to Ids.exchangeServer, plus a URI that
     * buildExchangeUri can build; the password is not required here. Next is enabled only if the
     * main form also passes.
     */
    private boolean isExchangeValid() {
        boolean valid =
                hasText(exchangePath) &&
                        hasText(exchangeTrustAllCerts2);
        if (valid) {
            try {
                buildExchangeUri();
            } catch (URISyntaxException e) {
                valid = false;
            }
        }
        nextButton.setEnabled(valid && !isFormInvalid());
        return valid;
    }

    /**
     * Requires every IMAP field, valid SMTP settings and a port from 0 to 65535; next also needs
     * isPhoneValid.
     */
    private boolean isImapValid() {
        boolean valid =
                hasText(imapEmail) &&
                        hasText(imapPassword) &&
                        hasText(imapServer) &&
                        hasText(imapPort) &&
                        isSmtpValid() &&
                        isValidPort(imapPort);
        nextButton.setEnabled(isPhoneValid() && valid);
        return valid;
    }

    /**
     * Next is enabled only when the POP fields, the SMTP settings, the port range and isPhoneValid
     * all pass.
     */
    private boolean isPopValid() {
        boolean valid =
                hasText(popEmail) &&
                        hasText(popPassword) &&
                        hasText(popServer) &&
                        hasText(popPort) &&
                        isSmtpValid() &&
                        isValidPort(popPort);
        nextButton.setEnabled(isPhoneValid() && valid);
        return true;
    }

    private boolean isSmtpValid() {
        // The username and password count only while SMTP authentication is checked; the server
        // and port are always required.
        boolean valid =
                hasText(smtpServer) &&
                        hasText(smtpPort) &&
                        (!smtpAuthCheckbox.isChecked() || (
                                hasText(smtpUsername) &&
                                        hasText(smtpPassword)
                        )) &&
                        isValidPort(smtpPort);
        return valid;
    }

    /**
     * The text is trimmed before parsing. " 587 " gives true, "70000" gives false, and "abc"
     * throws NumberFormatException, which is caught and gives false. Port 0 is accepted.
     */
    private boolean isValidPort(TextView t) {
        if (t != null) {
            try {
                int port = Integer.parseInt(t.getText().toString().trim());
                return port >= 0 && port <= 65535;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The scheme comes from the two checkboxes: "eas" without SSL, or the SSL forms that depend on
     * trust-all-certificates. The user info is "name:password", and an invalid host throws
     * URISyntaxException, which isExchangeValid treats as invalid.
     */
    private URI buildExchangeUri() throws URISyntaxException {
        boolean useSsl = exchangeSsl.isChecked();
        boolean trustCertificates = exchangeTrustAllCerts.isChecked();
        String security = useSsl ?
                (trustCertificates ?
                        "eas+ssl+trustallcerts" :
                        "eas+ssl+") :
                "eas";

        String path = exchangePath.getText().toString().trim();
        String account;

        // Drop a leading backslash from the user name
        if (path.startsWith("\\")) {
            path = path.substring(1);
        }
        account = path;

        account = account + ":" + exchangePassword.getText().toString().trim();

        String uri = exchangeTrustAllCerts2.getText().toString().trim();
        return new URI(security, account, uri, 0, null, null, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // exchangeSsl is the only box registered with this listener; trust-all-certificates can be
        // changed only while SSL is on.
        if (buttonView.getId() == Ids.exchangeSslCheckbox) {
            exchangeTrustAllCerts.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.nextButton) {
            // In Wi-Fi-only mode, submission waits for a working Wi-Fi connection. A failed check
            // unchecks the box and shows a dialog instead of submitting.
            if (!wifiOnlyCheckbox.isChecked() || checkWifiConnected(false)) {
                attemptSubmit();
            }
        } else if (id == Ids.wifiOnlyCheckbox) {
            // Checking the box runs the Wi-Fi check with the notice. The phone section then
            // follows the box's final state, which a failed check has set back to unchecked.
            if (wifiOnlyCheckbox.isChecked())
                checkWifiConnected(true);

            setPhoneSectionVisible(!wifiOnlyCheckbox.isChecked());
            validateCurrentProtocol();
        }
    }

    /**
     * Checks that Wi-Fi is enabled and connected. If not, tells the user and
     * unchecks the "wifi only" option.
     */
    private boolean checkWifiConnected(boolean showNotice) {
        // Wi-Fi counts as connected only when its state is ENABLED and connection info is present.
        // On failure the box is unchecked and the phone section shown again, so the form returns
        // to phone mode.
        boolean connected = false;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifiManager.getConnectionInfo() != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(Strings.wifiNotConnectedMessage)).setCancelable(false)
                    .setTitle(getString(Strings.createAccountTitle))
                    .setNegativeButton(getString(Strings.dismissButton), new CloseDialogClickListener(this));
            builder.create().show();
            wifiOnlyCheckbox.setChecked(false);
            setPhoneSectionVisible(!wifiOnlyCheckbox.isChecked());
        } else {
            if (showNotice) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(Strings.wifiOnlyNoticeMessage)).setCancelable(false)
                        .setTitle(getString(Strings.createAccountTitle))
                        .setNegativeButton(getString(Strings.dismissButton), new DismissClickListener(this));
                builder.create().show();
            }
            connected = true;
        }
        return connected;
    }

    final Handler connectionHandler = new AccountMessageHandler(this);

    /**
     * Passed to the AccountCreationDialog in createAccount as the receiver of the account creation
     * result.
     */
    final Handler accountHandler = new CreateAccountResultHandler(this);

    /**
     * Built when the instance is constructed, before onCreate, so the init methods can attach this
     * one shared watcher to every text field.
     */
    TextWatcher validationWatcher = new ValidationWatcher(this);

    @Override
    public void onLocaleChanged(String locale) {
        // Only the CountryCodes name data is reset here; the checkbox labels are reapplied by
        // refreshLabels on the next onResume.
        CountryCodes.resetCountryNames(this);
    }

    private ClickableSpan firstLinkSpan = new TermsClickSpan(this);

    private ClickableSpan secondLinkSpan = new PolicyClickSpan(this);
}
