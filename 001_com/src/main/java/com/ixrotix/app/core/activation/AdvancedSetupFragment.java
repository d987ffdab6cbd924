/*
 * Drives the email-account step of device activation: the user enters an address and password,
 * picks a mail type from a spinner and, with the advanced box checked, fills per-type server
 * sections that gate the Next button. On resume the form is first rebuilt from the account and
 * server domain info held by ActivationManager, then an MDM preferences policy may overwrite
 * fields, lock them and press Next itself. All sections share the same widgets and text watcher,
 * and emailTypes indices select both which sections show and which checks apply. Next turns the
 * visible fields into an EmailAccount, stores it in ActivationManager and reports the step as
 * finished to ActivationActivity.
 */
package com.ixrotix.app.core.activation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrotix.app.core.ColorIds;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.IntegerIds;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.mdm.MDMPreferences;

import ixrotix.util.ActivationUtil;
import ixrotix.util.DomainInfo;
import ixrotix.util.EmailAccount;
import ixrotix.util.EmailAccountSettings;
import ixrotix.util.EmailSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.ExchangeConfig;
import ixrotix.util.HostType;
import ixrotix.util.ImapSettings;
import ixrotix.util.Pop3Config;
import ixrotix.util.SpinnerItem;
import ixrotix.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvancedSetupFragment extends EmailSetupFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Both values are fixed; getStep and getProgress return them, and onClick passes them to
	 * onStepFinish when the user advances.
	 */
	private final ActivationStep stepType = ActivationStep.STEP_PERMISSIONS;
	private final ActivationProgress progressType = ActivationProgress.PROGRESS_SETUP_EMAIL_ADV;

	private TextView accountLabel;
	private TextView policyLabel;
	private LinearLayout policyBox;
	private Spinner emailTypeSpinner;

	private CheckBox advancedCheck;

	View advancedSection;

	/**
	 * Order matters: every method compares the spinner selection with emailTypes by index (0
	 * Google, 1 Exchange, 2 IMAP, 3 POP3, 4 Lotus Notes), so reordering or renaming an entry
	 * changes which sections and checks apply.
	 */
	private final String[] emailTypes = {
			"Google Apps (Gmail)", "Exchange", "IMAP", "POP3", "Lotus Notes" };
	/**
	 * Holds the names shown in emailTypeSpinner; callers clear it before refilling, so it can
	 * shrink to one or two entries when the server or policy fixes the type.
	 */
	private ArrayAdapter typeAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EtpLog.info("MDM - AdvancedSetup", "onCreateView");
		return inflater.inflate(LayoutIds.advancedSetup, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Order matters: the password is cleared, then hideProgress reloads the stored account and
	 * narrows the type list, and only afterwards may the policy overwrite fields, lock them, cut
	 * the list to one entry and click Next.
	 */
	@Override
	public void onResume() {
		super.onResume();
		passwordField.setText("");
		hideProgress();
		prefillFromPreferences();				
	}

	/**
	 * Looks up every widget, prefills the email from any stored account, shows the policy message
	 * if one exists, fills the type spinner and wires listeners. It ends with hideProgress, which
	 * loads the account into the fields set up above.
	 */
	@Override
	protected void initViews(View view) {
		View background = view.findViewById(ViewIds.background);
		if (activity == null)
			activity = getActivity();
		Utils.setTiledBackground(activity, background, Drawables.tiledBackground);

		emailField = (EditText) view.findViewById(ViewIds.email);
		// The email field starts from the stored account's username when ActivationManager already
		// holds an account.
		if (ActivationManager.getInstance(activity).getAccountInfo() != null)
			emailField.setText(ActivationManager.getInstance(activity)
					.getAccountInfo().username);
		accountLabel = (TextView) view.findViewById(ViewIds.accountLabel);

		passwordField = (EditText) view.findViewById(ViewIds.password);
		passwordField.setTypeface(Typeface.DEFAULT);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());

		emailField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);

		policyLabel = (TextView) view.findViewById(ViewIds.policyText);
		policyBox = (LinearLayout) view.findViewById(ViewIds.policyBox);
		// The policy box is shown only when the activation result message is non-null, and then
		// displays that message.
		if (ActivationManager.getResultMessage(activity) == null)
			policyBox.setVisibility(View.GONE);
		else {
			policyBox.setVisibility(View.VISIBLE);
			policyLabel.setText(ActivationManager.getResultMessage(activity));
		}

		int color = getResources().getColor(ColorIds.accent);
		view.findViewById(ViewIds.accentBar).setBackgroundColor(color);
		view.findViewById(ViewIds.accentBarAlt).setBackgroundColor(color);

		// Initialize Spinner
		emailTypeSpinner = (Spinner) view.findViewById(ViewIds.emailType);
		activity.setTheme(IntegerIds.theme);
		ArrayList<String> typeList = new ArrayList<String>();
		// The adapter starts empty; addEmailTypes fills it with all five names, and selection
		// index 1 makes Exchange the default.
		typeAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, typeList);
		addEmailTypes();
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter.setNotifyOnChange(true);
		emailTypeSpinner.setVisibility(View.VISIBLE);
		emailTypeSpinner.setAdapter(typeAdapter);
		emailTypeSpinner.setSelection(1);
		emailTypeSpinner.setOnItemSelectedListener(new FirstSpinnerListener(this));

		nextButton = (Button) view.findViewById(ViewIds.nextButton);
		nextButton.setOnClickListener(this);
		// Next stays disabled until updateNextButton finds the input valid.
		nextButton.setEnabled(false);

		advancedSection = view.findViewById(ViewIds.advancedSection);

		advancedCheck = (CheckBox) view.findViewById(ViewIds.advancedCheck);
		advancedCheck.setOnCheckedChangeListener(new ToggleCheckListener(this));
		// These initialisers must run before hideProgress, because loading the account writes into
		// the domain, POP3, IMAP and SMTP fields they look up.
		initDomainSection(view);
		initPopSection(view);
		initImapSection(view);
		initSmtpSection(view);
		hideProgress();
	}

	/**
	 * Fields of the Exchange and Lotus Notes section; password is the same widget as
	 * passwordField, assigned in initDomainSection.
	 */
	private View exchangeSection;
	private TextView domainLabel;
	private EditText domainField;
	private EditText usernameField;
	private EditText password;
	private EditText serverField;
	private EditText portField;
	private TextView serverPathLabel;
	private EditText serverPathField;
	private CheckBox sslCheck;
	private CheckBox allSslCheck;

	private void initDomainSection(View view) {

		exchangeSection = view.findViewById(ViewIds.exchangeSection);
		domainLabel = (TextView) view.findViewById(ViewIds.domainLabel);
		domainField = (EditText) view.findViewById(ViewIds.domain);
		usernameField = (EditText) view.findViewById(ViewIds.username);
		password = passwordField;
		serverField = (EditText) view.findViewById(ViewIds.server);
		portField = (EditText) view.findViewById(ViewIds.port);
		serverPathLabel = (TextView) view.findViewById(ViewIds.serverPathLabel);
		serverPathField = (EditText) view.findViewById(ViewIds.serverPath);
		// Default Lotus Notes path; showDomainFields keeps it hidden until the Lotus type is
		// chosen.
		serverPathField.setText("/servlet/traveler");
		sslCheck = (CheckBox) view.findViewById(ViewIds.ssl);
		// Only the SSL box uses this fragment as its check listener, so onCheckedChanged can tie
		// the trust-all box to it.
		sslCheck.setOnCheckedChangeListener(this);
		allSslCheck = (CheckBox) view.findViewById(ViewIds.trustAllCerts);

		showDomainFields();

		domainField.addTextChangedListener(textWatcher);
		usernameField.addTextChangedListener(textWatcher);
		serverField.addTextChangedListener(textWatcher);
	}

	private Spinner imapSecurity;
	private View imapSection;
	private EditText imapServerField;
	private EditText imapPortField;
	private EditText imapPathField;
	private EditText imapPasswordField;
	private EditText imapUsernameField;

	/**
	 * Resets the IMAP port field to the default for the selected IMAP security option by testing
	 * the lowest bit of its value: 1 or 3 gives 993, 0 or 2 gives 143. The casts rely on the
	 * spinner holding SpinnerItem objects with Integer values, as initImapSection sets up.
	 */
	final void restoreEmail() {
		SpinnerItem si = (SpinnerItem) imapSecurity.getSelectedItem();
		int type = (Integer) si.value;
		boolean securePort = (type & 1) != 0;
		// default port for secured IMAP is 993, other - 143
		int port = securePort ? 993 : 143;
		imapPortField.setText(Integer.toString(port));
	}

	private void initImapSection(View view) {
		imapSection = view.findViewById(ViewIds.imapSection);

		imapServerField = (EditText) view.findViewById(ViewIds.imapServer);
		imapUsernameField = (EditText) view.findViewById(ViewIds.imapUsername);
		imapPasswordField = (EditText) view.findViewById(ViewIds.imapPassword);
		imapPortField = (EditText) view.findViewById(ViewIds.imapPort);
		imapSecurity = (Spinner) view.findViewById(ViewIds.imapSecurity);
		ArrayAdapter<SpinnerItem> imapSecurityAdapter = new ArrayAdapter<SpinnerItem>(
				activity, android.R.layout.simple_spinner_item,
				EmailSetup.getHostTypeOptions(activity));
		imapSecurityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		imapSecurity.setAdapter(imapSecurityAdapter);

		imapSecurity.setOnItemSelectedListener(new SecondSpinnerListener(this));

		imapPathField = (EditText) view.findViewById(ViewIds.imapPath);
		imapUsernameField.setTypeface(Typeface.DEFAULT);

		imapServerField.addTextChangedListener(textWatcher);
		imapUsernameField.addTextChangedListener(textWatcher);
		imapPasswordField.addTextChangedListener(textWatcher);
		imapPortField.addTextChangedListener(textWatcher);
	}

	/**
	 * Same lowest-bit test as restoreEmail, applied to the POP3 security spinner: an odd value
	 * gives 995, an even one 110.
	 */
	final void updatePopPort() {
		SpinnerItem popSecurityItem = (SpinnerItem) popSecurity
				.getSelectedItem();
		int type = (Integer) popSecurityItem.value;

    boolean securePort = (type & 1) != 0;
    // default port for secured POP3 is 995, other - 110
    int port = securePort ? 995 : 110;

    popPortField.setText(Integer.toString(port));
    }

	private View popSection;
	private EditText popServerField;
	private EditText popUsernameField;
	private EditText popPasswordField;
	private EditText popPortField;

	private Spinner popSecurity;

	private CheckBox popTrustCheck;

	private void initPopSection(View view) {
		popSection = view.findViewById(ViewIds.popSection);

		popServerField = (EditText) view.findViewById(ViewIds.popServer);
		popUsernameField = (EditText) view.findViewById(ViewIds.popUsername);
		popPasswordField = (EditText) view.findViewById(ViewIds.popPassword);
		popPortField = (EditText) view.findViewById(ViewIds.popPort);
		popSecurity = (Spinner) view.findViewById(ViewIds.popSecurity);
		ArrayAdapter<SpinnerItem> popSecurityAdapter = new ArrayAdapter<SpinnerItem>(
				activity, android.R.layout.simple_spinner_item,
				EmailSetup.getHostTypeOptions(activity));
		popSecurityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		popSecurity.setAdapter(popSecurityAdapter);
		popSecurity.setOnItemSelectedListener(new ThirdSpinnerListener(this));

		popTrustCheck = (CheckBox) view.findViewById(ViewIds.popTrustAll);

		popUsernameField.setTypeface(Typeface.DEFAULT);

		popServerField.addTextChangedListener(textWatcher);
		popUsernameField.addTextChangedListener(textWatcher);
		popPasswordField.addTextChangedListener(textWatcher);
		popPortField.addTextChangedListener(textWatcher);
	}

	/**
	 * Same lowest-bit test for SMTP: an odd value gives 465, an even one 587.
	 */
	final void updateSmtpPort() {
		SpinnerItem smtpSecurityItem = (SpinnerItem) smtpSecurity
				.getSelectedItem();
		int type = (Integer) smtpSecurityItem.value;

    boolean securePort = (type & 1) != 0;
    // default port for secured SMTP is 465, other - 587
    int port = securePort ? 465 : 587;

    smtpPortField.setText(Integer.toString(port));
    }

	View smtpAuthSection;
	private EditText smtpServerField;
	private EditText smtpPortField;
	private Spinner smtpSecurity;
	CheckBox smtpAuthCheck;
	private EditText smtpUsernameField;
	private EditText smtpPasswordField;
	private View smtpSection;

	private void initSmtpSection(View view) {
		smtpSection = view.findViewById(ViewIds.smtpSection);

		smtpServerField = (EditText) view.findViewById(ViewIds.smtpServer);
		smtpPortField = (EditText) view.findViewById(ViewIds.smtpPort);
		smtpSecurity = (Spinner) view.findViewById(ViewIds.smtpSecurity);
		ArrayAdapter<SpinnerItem> smtpSecurityAdapter = new ArrayAdapter<SpinnerItem>(
				activity, android.R.layout.simple_spinner_item,
				EmailSetup.getHostTypeOptions(activity));
		smtpSecurityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		smtpSecurity.setAdapter(smtpSecurityAdapter);

		smtpSecurity.setOnItemSelectedListener(new FourthSpinnerListener(this));

		smtpAuthCheck = (CheckBox) view.findViewById(ViewIds.smtpAuth);
		smtpAuthSection = view.findViewById(ViewIds.smtpAuthSection);
		smtpUsernameField = (EditText) view.findViewById(ViewIds.smtpUsername);
		smtpPasswordField = (EditText) view.findViewById(ViewIds.smtpPassword);
		smtpPasswordField.setTypeface(Typeface.DEFAULT);

		smtpServerField.addTextChangedListener(textWatcher);
		smtpPortField.addTextChangedListener(textWatcher);
		smtpUsernameField.addTextChangedListener(textWatcher);
		smtpPasswordField.addTextChangedListener(textWatcher);
		smtpAuthCheck.setOnCheckedChangeListener(new SecondaryToggleListener(
				this));
	}

	/**
	 * Switches which sections are visible for the selected type, then re-runs updateNextButton,
	 * because the required fields depend on the type. Google and Exchange differ only in the
	 * Exchange section; IMAP and POP3 hide the main password and show their own section plus SMTP;
	 * Lotus Notes swaps the domain fields for the server path.
	 */
	final void updateSmtpPortOnType() {
		String selected = (String) emailTypeSpinner.getSelectedItem();
		EtpLog.debug("MDM - AdvancedSetup", "Selected Email Type: "+selected);
		if (selected.equals(emailTypes[0])) { // "Google Apps (Gmail)"
			hideExchangeSection();
			showAccountFields();
			showDomainFields();
			hidePopSection();
			hideImapSection();
			hideSmtpSection();
		} else if (selected.equals(emailTypes[1])) { // "Exchange"
			showExchangeSection();
			showAccountFields();
			showDomainFields();
			hidePopSection();
			hideImapSection();
			hideSmtpSection();
		} else if (selected.equals(emailTypes[2])) { // "IMAP"
			hideExchangeSection();
			hideAccountFields();
			hidePopSection();
			showImapSection();
			showSmtpSection();
		} else if (selected.equals(emailTypes[3])) { // "POP3"
			hideExchangeSection();
			hideAccountFields();
			showPopSection();
			hideImapSection();
			showSmtpSection();
		} else if (selected.equals(emailTypes[4])) { // "Lotus Notes"
			showExchangeSection();
			showAccountFields();
			showLotusFields();
			hidePopSection();
			hideImapSection();
			hideSmtpSection();
		}

		updateNextButton();
	}

	private void showExchangeSection() {
		exchangeSection.setVisibility(View.VISIBLE);
	}

	private void showPopSection() {
		popSection.setVisibility(View.VISIBLE);
	}

	private void showImapSection() {
		imapSection.setVisibility(View.VISIBLE);
	}

	private void showSmtpSection() {
		smtpSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Touches only the account label and the shared password field; the email field is not changed
	 * here.
	 */
	final void showAccountFields() {
		accountLabel.setVisibility(View.VISIBLE);
		passwordField.setVisibility(View.VISIBLE);
	}

	/**
	 * Lotus Notes uses a server path instead of a domain. The port's keyboard action becomes Next
	 * here, and showDomainFields sets it back to Done.
	 */
	private void showLotusFields() {
		serverPathLabel.setVisibility(View.VISIBLE);
		serverPathField.setVisibility(View.VISIBLE);
		domainLabel.setVisibility(View.GONE);
		domainField.setVisibility(View.GONE);
		portField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	private void hideExchangeSection() {
		exchangeSection.setVisibility(View.GONE);
	}

	private void hidePopSection() {
		popSection.setVisibility(View.GONE);
	}

	private void hideImapSection() {
		imapSection.setVisibility(View.GONE);
	}

	private void hideSmtpSection() {
		smtpSection.setVisibility(View.GONE);
	}

	private void hideAccountFields() {
		accountLabel.setVisibility(View.GONE);
		passwordField.setVisibility(View.GONE);
	}

	private void showDomainFields() {
		domainLabel.setVisibility(View.VISIBLE);
		domainField.setVisibility(View.VISIBLE);
		serverPathLabel.setVisibility(View.GONE);
		serverPathField.setVisibility(View.GONE);
		portField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Derives section fields from the typed address: it resets the spinner to all five types,
	 * selects Exchange unless the spinner is locked, then splits the email at the at sign.
	 */
	private void prefillFromEmail() {
		typeAdapter.clear();
		addEmailTypes();
		if (emailTypeSpinner.isEnabled())
			emailTypeSpinner.setSelection(1);
		
		String email = emailField.getText().toString().trim();
		String parts[] = email.split("@");
		// Input without exactly one at sign, such as "a@b@c" or "abc", leaves every field below
		// unchanged.
		if (parts.length == 2) {
			String user = parts[0].trim();
			String domain = parts[1].trim();
			EtpLog.debug("MDM - AdvancedSetup", "email: " + email + "\tuser: " + user + "\tdomain: " + domain);

			domainField.setText(domain);
			usernameField.setText(user);
			// The server gets the domain only when the local part is blank, as in " @corp.com";
			// otherwise it keeps its current text.
			if (usernameField.getText().toString().trim().length() == 0) {
				serverField.setText(domain);
			}

			// IMAP, POP3 and SMTP all take the whole address as username and the main password.
			popUsernameField.setText(email);
			popPasswordField.setText(getPassword());

			imapUsernameField.setText(email);
			imapPasswordField.setText(getPassword());

			smtpUsernameField.setText(email);
			smtpPasswordField.setText(getPassword());

			// The SSL box follows the state ActivationUtil returns for this address.
			boolean activationState = ActivationUtil.getActivationState(email);
			sslCheck.setChecked(activationState);
		}

	}

	/**
	 * Recomputes whether Next is enabled. It runs after each type switch in updateSmtpPortOnType.
	 */
	@Override
	protected void updateNextButton() {
		// A non-empty password clears any error previously shown on the email field.
		if (!passwordField.getText().toString().equals(""))
	        emailField.setError(null);
	     boolean enabled = isInputValid();
		
		// Type checks apply only in advanced mode; with the box unchecked, or for Google,
		// isInputValid decides alone. Exchange shares the Lotus check, so its server must also
		// form a valid URI.
		if (advancedCheck.isChecked()){
			String selected = (String) emailTypeSpinner.getSelectedItem();
			if (selected.equals(emailTypes[1]) || selected.equals(emailTypes[4])) { // "Exchange" or "Lotus Notes"
				enabled &= isLotusValid();
			} else if (selected.equals(emailTypes[2])) { // "IMAP"
				enabled &= isImapValid() && isSmtpValid();
			} else if (selected.equals(emailTypes[3])) { // "POP3"
				enabled &= isPopValid() && isSmtpValid();
			}
		}

		nextButton.setEnabled(enabled);
	}

	/**
	 * Requires a non-empty email, plus a non-empty main password unless IMAP or POP3 is selected.
	 * Example: email set, password empty and type "Exchange" gives false, while the same with
	 * "POP3" gives true.
	 */
	@Override
	protected boolean isInputValid() {
		boolean enabled;
		if (!emailField.getText().toString().equals("")
				&& isFilled(emailField)) {
			String selected = (String) emailTypeSpinner.getSelectedItem();
			// IMAP and POP3 keep their passwords in their own sections
			enabled = !passwordField.getText().toString().equals("")
					|| selected.equals(emailTypes[2]) || selected.equals(emailTypes[3]); // "IMAP" or "POP3"
		} else {
			enabled = false;
		}
		return enabled;
	}

	/**
	 * A field counts as filled when it has at least one character, so whitespace-only text passes.
	 */
	private static boolean isFilled(TextView v) {
		return v.getText() != null && v.getText().length() > 0;
	}

	/**
	 * Requires username and server, then builds the URI only as a test and discards it; a
	 * non-numeric port (NumberFormatException from Integer.valueOf) or a URI that java.net.URI
	 * rejects makes the result false.
	 */
	private boolean isLotusValid() {
		boolean ok = isFilled(usernameField) && isFilled(serverField);
		if (ok) {
			try {
				// Make sure the URI can be built
				buildLotusUri();
			} catch (URISyntaxException use) {
				ok = false;
			} catch (NumberFormatException nfe) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Includes the SMTP check, and the port must parse to a number in range.
	 */
	private boolean isImapValid() {
		return isFilled(imapServerField)
				&& isFilled(imapUsernameField)
				&& isFilled(imapPasswordField)
				&& isFilled(imapPortField)
				&& isSmtpValid()
				&& isValidPort(imapPortField);
	}

	private boolean isPopValid() {
		return isFilled(popServerField)
				&& isFilled(popUsernameField)
				&& isFilled(popPasswordField)
				&& isFilled(popPortField)
				&& isSmtpValid()
				&& isValidPort(popPortField);
	}

	/**
	 * Credentials are needed only when the auth box is checked. Example: server "smtp.corp.com",
	 * port "587" and auth unchecked pass with empty username and password.
	 */
	private boolean isSmtpValid() {
		return isFilled(smtpServerField)
				&& isFilled(smtpPortField)
				&& (!smtpAuthCheck.isChecked()
				|| (isFilled(smtpUsernameField)
				&& isFilled(smtpPasswordField)))
				&& isValidPort(smtpPortField);
	}

	/**
	 * Parses the trimmed text: "587" and "0" pass, "70000" fails the range test, and "abc" or
	 * empty text throws NumberFormatException, which is caught and gives false. A null field also
	 * gives false.
	 */
	private boolean isValidPort(TextView field) {
		boolean ok = false;

		if (field != null) {
			try {
				int port = Integer.parseInt(field.getText().toString().trim());
				if ((port < 0) || (port > 65535))
					ok = false;
				else
					ok = true;
			} catch (NumberFormatException e) {
				ok = false;
				e.printStackTrace();
			}
		}

		return ok;
	}

	/**
	 * Assembles a URI from the Exchange/Lotus fields. The scheme depends on the SSL and trust-all
	 * boxes, the user info is username:password, an empty port becomes 0, and the path gets a
	 * leading slash or is passed as null when empty.
	 */
	private URI buildLotusUri() throws URISyntaxException {
		String scheme;
		boolean ssl = sslCheck.isChecked();
		boolean trustCerts = allSslCheck.isChecked();
		if (ssl) {
			scheme = trustCerts ? "eas+ssl+trustallcerts" : "eas+ssl+";
		} else {
			scheme = "eas";
		}

		String userName = usernameField.getText().toString().trim();
		// Only one leading backslash is removed: \jdoe becomes jdoe.
		if (userName.startsWith("\\")) {
			userName = userName.substring(1);
		}
		String password = this.password.getText().toString().trim();
		String userInfo = userName + ":" + password;

		String host = serverField.getText().toString().trim();

		String portStr = portField.getText().toString().trim();
		int port;
		if (TextUtils.isEmpty(portStr)) {
			port = 0;
		} else {
			port = Integer.valueOf(portStr);
		}
		
		String path = serverPathField.getText().toString().trim();
		if (!TextUtils.isEmpty(path)) {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
		} else {
			path = null;
		}

		URI uri = new URI(scheme, userInfo, host, port, path, null, null);
		return uri;
	}

	/**
	 * Trust-all can be toggled only while SSL is checked; disabling the box does not change its
	 * checked state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == ViewIds.ssl) {
			allSslCheck.setEnabled(isChecked);
		}

	}

	/**
	 * In advanced mode the account is built from the section fields; otherwise ActivationManager
	 * creates it from email and password alone. Either way the account is stored before the
	 * activity is told to move on.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.nextButton) {
			ActivationManager aiManager = ActivationManager
					.getInstance(activity);
			if (advancedCheck.isChecked()) {
				EtpLog.info("MDM - AdvancedSetup", "Domain edited, using advanced setup");
				aiManager.setAccountInfo(buildAccountInfo(aiManager.getDefaultPhoneType()));
			} else {
				EtpLog.info("MDM - AdvancedSetup", "Domain is not edited, using basic setup");
				aiManager.createAccountInfo(getEmail(), getPassword());
			}

			((ActivationActivity) activity).onStepFinish(stepType, progressType, StepResult.STATUS_NEXT);
		}
	}

	/**
	 * A stored account fills the form through applyAccountInfo; without one, fields come from the
	 * email text. selectEmailTypeForDomain then narrows the spinner and may replace the selection
	 * the prefill made.
	 */
	public void loadAccount(boolean canSetupAutomatically) {
		EmailAccount account = ActivationManager.getInstance(activity)
				.getAccountInfo();
		if (account != null) {
			emailField.setText(account.username);
			applyAccountInfo(account);
		} else {
			prefillFromEmail();
		}

		selectEmailTypeForDomain();
	}

	/**
	 * Only calls loadAccount(true), so each call from initViews or onResume re-applies stored
	 * values over whatever the user typed.
	 */
	public void hideProgress() {
		loadAccount(true);
	}

	/**
	 * Applies an MDM activation policy read from MDMPreferences. It runs after loadAccount in
	 * onResume, so its values and locks win over the stored account.
	 */
	private void prefillFromPreferences(){
		MDMPreferences prefs = new MDMPreferences(activity);	

		String acType = prefs.getString("com.ixrotix.mdm.activation_ac_type", "");		
    // A null type from the preferences is treated like no type at all.
    if (acType == null)
        acType = "";
        
		// Only EXCHANGE and LOTUS_TRAVELER are handled; any other value leaves the form as
		// loadAccount set it.
		if (acType.equals("EXCHANGE")){
			
			EtpLog.verbose("MDM - AdvancedSetup", "prefill Exchange data");
			
			// Advanced mode and the type are forced: the list shrinks to the single Exchange entry
			// at index 0, and both controls are locked.
			advancedCheck.setChecked(true);
			advancedCheck.setEnabled(false);
			typeAdapter.clear();
			typeAdapter.add(emailTypes[1]);
			emailTypeSpinner.setSelection(0);
			emailTypeSpinner.setEnabled(false);
			
			// Password
			setFieldFromPolicy(password, prefs.getString("com.ixrotix.mdm.activation_exchange_password", ""), "");
			// Server
    	setFieldFromPolicy(serverField, prefs.getString("com.ixrotix.mdm.activation_exchange_server", ""), "");
			// Domain
			setFieldFromPolicy(domainField, prefs.getString("com.ixrotix.mdm.activation_exchange_domain", ""), "");
			// User Name
	  	setFieldFromPolicy(usernameField, prefs.getString("com.ixrotix.mdm.activation_exchange_username", ""), "");
			// Port
    	setPortFromPolicy(portField, prefs.getInt("com.ixrotix.mdm.activation_exchange_port", 0), 0);
    	// SSL
    	setCheckFromPolicy(sslCheck, prefs.getBoolean("com.ixrotix.mdm.activation_exchange_ssl", true));
    	// Accept All SSL Certificates
	  	setCheckFromPolicy(allSslCheck, prefs.getBoolean("com.ixrotix.mdm.activation_exchange_all_ssl", false));
			
			// Lock the port once the server or the domain comes from the policy
			if (!serverField.isEnabled() || !domainField.isEnabled()) 
				portField.setEnabled(false);

			EtpLog.verbose("MDM - AdvancedSetup", "prefill Exchange data done");
			
			((ActivationActivity)this.activity).credentialsProvided = 
					!(password.isEnabled() ||
					serverField.isEnabled() ||
					domainField.isEnabled() ||
					usernameField.isEnabled() ||
					portField.isEnabled() ||
					sslCheck.isEnabled() ||
					allSslCheck.isEnabled());
			
			// credentialsProvided, set just above, is true only when every listed control is
			// locked. setCheckFromPolicy always locks both SSL boxes, so in practice password,
			// server, domain, username and port must all come from the policy. If Next is also
			// enabled, onClick runs as if tapped and finishes the step without user input.
			if (nextButton.isEnabled() && ((ActivationActivity)this.activity).credentialsProvided){
				EtpLog.verbose("MDM - AdvancedSetup", "Exchange activation Automated");
				onClick(nextButton);
			}
		}
		else if (acType.equals("LOTUS_TRAVELER")){
			
			EtpLog.verbose("MDM - AdvancedSetup", "prefill LN data");
			
			// Same forcing as the Exchange branch, with the single Lotus Notes entry.
			advancedCheck.setChecked(true);
			advancedCheck.setEnabled(false);
			typeAdapter.clear();
			typeAdapter.add(emailTypes[4]);
			emailTypeSpinner.setSelection(0);
			emailTypeSpinner.setEnabled(false);
			
			// Password
			setFieldFromPolicy(password, prefs.getString("com.ixrotix.mdm.activation_ln_password", ""), "");
			// Server
    	setFieldFromPolicy(serverField, prefs.getString("com.ixrotix.mdm.activation_ln_server", ""), "");
			// Server Path
			setFieldFromPolicy(serverPathField, prefs.getString("com.ixrotix.mdm.activation_ln_server_path", ""), "");
			// User Name
	  	setFieldFromPolicy(usernameField, prefs.getString("com.ixrotix.mdm.activation_ln_username", ""), "");
			// Port
    	setPortFromPolicy(portField, prefs.getInt("com.ixrotix.mdm.activation_ln_port", 0), 0);
    	// SSL
    	setCheckFromPolicy(sslCheck, prefs.getBoolean("com.ixrotix.mdm.activation_ln_ssl", true));
    	// Accept All SSL Certificates
	  	setCheckFromPolicy(allSslCheck, prefs.getBoolean("com.ixrotix.mdm.activation_ln_all_ssl", false));
			
			// For Lotus Notes the port is locked when the server came from the policy; the domain
			// plays no part here.
			if (!serverField.isEnabled())
				portField.setEnabled(false);

			EtpLog.verbose("MDM - AdvancedSetup", "prefill LN data done");

			((ActivationActivity)this.activity).credentialsProvided = 
					!(password.isEnabled() ||
					serverField.isEnabled() ||
					serverPathField.isEnabled() ||
					usernameField.isEnabled() ||
					portField.isEnabled() ||
					sslCheck.isEnabled() ||
					allSslCheck.isEnabled());
					
			if (nextButton.isEnabled() && ((ActivationActivity)this.activity).credentialsProvided){
				EtpLog.verbose("MDM - AdvancedSetup", "LN activation Automated");
				onClick(nextButton);
			}
		}
		
	}

	/**
	 * Writes and locks the field only when the activity's isFilled accepts the value against the
	 * default; otherwise the field keeps its text and stays editable.
	 */
	private void setFieldFromPolicy(EditText field, String source, String def) {
		if (((ActivationActivity) activity).isFilled(source, def)) {
			field.setText(source);
			field.setEnabled(false);
		}
	}
	
	/**
	 * A policy port equal to the default, 0 here, counts as unset: 443 fills and locks the field,
	 * while 0 leaves it unchanged.
	 */
	private void setPortFromPolicy(EditText port, int i, int portDefault){
		if (i != portDefault) {
			port.setText(String.valueOf(i));
			port.setEnabled(false);
		}
	}
	

 	/**
 	 * Unlike the text and port setters, this applies the value and locks the box unconditionally;
 	 * an unset preference still yields the default passed to getBoolean.
 	 */
 	private void setCheckFromPolicy(CheckBox checkBox, boolean b){
		checkBox.setChecked(b);
		checkBox.setEnabled(false);
	}
	  		
	/**
	 * Narrows the spinner to the type the server reported in DomainInfo. For EXCHANGE, a stored
	 * config with host exactly "m.google.com" offers only Google, any other stored config only
	 * Exchange, and no config both, with Exchange at index 1 selected. Other types, or no info at
	 * all, fall back to all five with Exchange selected.
	 */
	private void selectEmailTypeForDomain() {
		DomainInfo info = ActivationManager.getInstance(activity).getDeviceInfo();
		
		if(info != null){
			EtpLog.verbose("MDM - AdvancedSetup", "Server returned domain type: "+info.hostType);
			switch(info.hostType){
			case EXCHANGE:				
				EmailAccount account = ActivationManager.getInstance(activity).getAccountInfo();
				if (account != null && account.exchangeConfig != null) {
					if (account.exchangeConfig.exchangeHost.compareTo("m.google.com") == 0){
						typeAdapter.clear();
						typeAdapter.add(emailTypes[0]);
						emailTypeSpinner.setSelection(0);
					} else {
						typeAdapter.clear();
						typeAdapter.add(emailTypes[1]);
						emailTypeSpinner.setSelection(0);
					}
				} else {					
				    typeAdapter.clear();
				    typeAdapter.add(emailTypes[0]);
				    typeAdapter.add(emailTypes[1]);
				    emailTypeSpinner.setSelection(1);
				}

				break;
			case POP3:
				typeAdapter.clear();
				typeAdapter.add(emailTypes[3]);
				emailTypeSpinner.setSelection(0);
				break;
			case IMAP:
				typeAdapter.clear();
				typeAdapter.add(emailTypes[2]);
				emailTypeSpinner.setSelection(0);
				break;
			case LOTUS_TRAVELER:
				typeAdapter.clear();
				typeAdapter.add(emailTypes[4]);
				emailTypeSpinner.setSelection(0);
				break;
			default:
				typeAdapter.clear();
		        addEmailTypes(); 
		        emailTypeSpinner.setSelection(1);  
			}
		} else {
			// server is unknown, suggest all types
			typeAdapter.clear();
	        addEmailTypes(); 
	        emailTypeSpinner.setSelection(1);
		}
	}

	/**
	 * Routes a stored account to the matching apply method. An EXCHANGE host with a slash followed
	 * by a word character, such as "host/servlet", goes to the Lotus path because
	 * buildLotusSettings stores the path inside exchangeHost; exactly "m.google.com" goes to the
	 * Google path.
	 */
	private void applyAccountInfo(EmailAccount info) {
		switch (info.hostType) {
		case EXCHANGE:
			if (info.exchangeConfig == null)
				prefillFromEmail();
			else {
				if (info.exchangeConfig.exchangeHost.matches(".*/\\w.*")) {
					applyLotusSettings(info.exchangeConfig);
				} else {
				  if (info.exchangeConfig.exchangeHost.compareTo("m.google.com") == 0){
				  	EtpLog.verbose("MDM - AdvancedSetup", "populate google host info");				  		
					  applyGoogleSettings(info.exchangeConfig);
				  } else
					  applyExchangeSettings(info.exchangeConfig);
				}
			}

			break;
		case POP3:
			applyPopSettings(info.pop3Config);
			break;
		case IMAP:
			applyImapSettings(info.imapConfig);
			break;
		case LOTUS_TRAVELER:
			applyLotusSettings(info.exchangeConfig);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the current form into an EmailAccount according to the selected type, tagging it with
	 * the prefix ActivationManager derives from the email.
	 */
	private EmailAccount buildAccountInfo(String defaultPhone) {
		EtpLog.verbose("MDM - AdvancedSetup", "createEmailHostInfo");
		String prefix = ActivationManager.buildAccountPrefix(activity, emailField
				.getText().toString());
		EmailAccount account = new EmailAccount();
		String selected = (String) emailTypeSpinner.getSelectedItem();
		// When the type spinner is hidden, Exchange settings are built regardless of selection.
		if (emailTypeSpinner.getVisibility() == View.VISIBLE) {
			// Google and Exchange share HostType.EXCHANGE and an ExchangeConfig; only the enabled
			// flag set below tells them apart.
			if (selected.equals(emailTypes[0]) || selected.equals(emailTypes[1])) { // "Google Apps (Gmail)" or "Exchange"
				account.hostType = HostType.EXCHANGE;
				account.exchangeConfig = buildExchangeSettings(defaultPhone);
				account.exchangeConfig.appTag = prefix;
				account.username = emailField.getText().toString().trim();
				account.password = password.getText().toString().trim();
			} else if (selected.equals(emailTypes[2])) { // "IMAP"
				account.hostType = HostType.IMAP;
				account.username = emailField.getText().toString().trim();
				account.imapConfig = buildImapSettings(defaultPhone);				
			} else if (selected.equals(emailTypes[3])) { // "POP3"
				account.hostType = HostType.POP3;
				account.pop3Config = buildPopSettings(defaultPhone);
				account.username = emailField.getText().toString().trim();
			} else if (selected.equals(emailTypes[4])) { // "Lotus Notes"
				account.hostType = HostType.LOTUS_TRAVELER;
				account.exchangeConfig = buildLotusSettings(defaultPhone);
				account.exchangeConfig.appTag = prefix;
				account.username = emailField.getText().toString().trim();
				account.password = password.getText().toString().trim();
			}
		} else {
			account.hostType = HostType.AUTO;
			account.username = emailField.getText().toString().trim();
			account.hostType = HostType.EXCHANGE;
			account.exchangeConfig = buildExchangeSettings(defaultPhone);
			account.exchangeConfig.appTag = prefix;
			account.password = password.getText().toString().trim();
		}

		account.appTag = prefix;
		// enabled is false only for the Google entry; selecting "Exchange", for example, gives
		// true.
		account.enabled = !selected.equals(emailTypes[0]);

		return account;
	}
	
	/**
	 * Restoring POP3 forces advanced mode and hides the main password; a null config falls back to
	 * deriving fields from the email address.
	 */
	private void applyPopSettings(Pop3Config config) {
		advancedCheck.setChecked(true);
		hideAccountFields();
		if (config != null) {
			popServerField.setText(config.server);
			popUsernameField.setText(config.username);
			popPasswordField.setText(config.password);
			popPortField.setText(config.port + "");
			SpinnerItem.selectItem(popSecurity, config.securityType);
			popTrustCheck.setChecked(config.trustAll);
			applySmtpSettings(config.smtpSettings);
		} else {
			prefillFromEmail();
		}
	}
   
	/**
	 * Mirrors applyPopSettings for IMAP and also restores the folder path prefix.
	 */
	private void applyImapSettings(ImapSettings config) {
		advancedCheck.setChecked(true);
		hideAccountFields();
		if (config != null) {
			imapServerField.setText(config.server);
			imapUsernameField.setText(config.username);
			imapPasswordField.setText(config.password);
			imapPortField.setText(config.port + "");
			SpinnerItem.selectItem(imapSecurity, config.securityType);
			imapPathField.setText(config.pathPrefix);
			applySmtpSettings(config.smtpSettings);
		} else {
			prefillFromEmail();
		}
	}

	/**
	 * Mirrors buildSmtpSettings field for field: port fills the port text, securityType picks the
	 * spinner item and useSsl sets the auth checkbox.
	 */
	private void applySmtpSettings(EmailAccountSettings config) {
		smtpServerField.setText(config.serverHost);
		smtpPortField.setText(config.port + "");
		SpinnerItem.selectItem(smtpSecurity, config.securityType);
		smtpAuthCheck.setChecked(config.useSsl);
		smtpUsernameField.setText(config.emailAddress);
		smtpPasswordField.setText(config.password);
	}

	/**
	 * Restores the Exchange section from a stored config, or derives fields from the email when
	 * the config is null.
	 */
	private void applyExchangeSettings(ExchangeConfig config) {
		showAccountFields();
		showDomainFields();
		domainField.requestFocus();
		if (config != null) {
			domainField.setText(config.exchangeDomain);
			// Without a stored raw username, the local part of the email is used, with or without
			// a domain.
			if (TextUtils.isEmpty(config.rawUsername)) {
				if (TextUtils.isEmpty(config.exchangeDomain))
					usernameField.setText(emailField.getText().toString().split(
							"@")[0]);
				else
					usernameField.setText(emailField.getText().toString().split(
							"@")[0]);
			} else {
				usernameField.setText(config.rawUsername);
			}
			String server = config.exchangeHost;
			String serverPort = "";
			// Splits a port suffix off the stored host, reversing the join in
			// buildExchangeSettings: "mail.corp.com:8443" gives server "mail.corp.com" and port
			// "8443", and a host with no colon and digits leaves the port empty.
			Matcher m = Pattern.compile(":\\d+").matcher(server);
			if (m.find()) {
				serverPort = m.group().substring(1);
				server = server.replace(":" + serverPort, "");
			}
			serverField.setText(server);
			portField.setText(serverPort);
			sslCheck.setChecked(config.useSsl);
			allSslCheck.setChecked(config.acceptAllSslCerts);
		} else {
			prefillFromEmail();
		}
	}

	/**
	 * Unlike Exchange, the fallback username is the whole email address and the port field is
	 * cleared, because this path is reached only for the host "m.google.com".
	 */
	private void applyGoogleSettings(ExchangeConfig config) {
		showAccountFields();
		if (config != null) {
			domainField.setText(config.exchangeDomain);
			if (TextUtils.isEmpty(config.rawUsername)) {
				usernameField.setText(emailField.getText().toString());
			} else {
				usernameField.setText(config.rawUsername);
			}
			serverField.setText(config.exchangeHost);
			portField.setText("");
			sslCheck.setChecked(config.useSsl);
			allSslCheck.setChecked(config.acceptAllSslCerts);
		} else {
			prefillFromEmail();
		}
	}

	/**
	 * Restores the Lotus fields by splitting the stored host back into server, port and path, the
	 * reverse of buildLotusSettings.
	 */
	private void applyLotusSettings(ExchangeConfig config) {
		showAccountFields();
		showLotusFields();
		if (config != null) {
			if (TextUtils.isEmpty(config.rawUsername))
				usernameField.setText(emailField.getText().toString().split(
						"@")[0]);
			else
				usernameField.setText(config.rawUsername);
			String server = config.exchangeHost;
			String serverPort = "";
			// Example: "mail.corp.com:443/servlet/traveler" yields port "443" and server
			// "mail.corp.com/servlet/traveler", and the split below then gives path
			// "/servlet/traveler" and server "mail.corp.com".
			Matcher m = Pattern.compile(":\\d+").matcher(server);
			if (m.find()) {
				serverPort = m.group().substring(1);
				server = server.replace(":" + serverPort, "");
			}
			String serverPath = "";
			if (server.matches(".*/\\w.*")) {
				// split host/path into host and path
				int hostAt = server.indexOf("/");
				serverPath = server.substring(server.indexOf("/"));
				server = server.split("/")[0];
			}
			serverField.setText(server);
			portField.setText(serverPort);
			serverPathField.setText(serverPath);
			sslCheck.setChecked(config.useSsl);
			allSslCheck.setChecked(config.acceptAllSslCerts);
		} else {
			// Without a config the form is derived from the email and the default Lotus path is
			// restored.
			prefillFromEmail();
			String server = serverField.getText().toString();
			serverField.setText(server);
			serverPathField.setText("/servlet/traveler");
		}
	}

	/**
	 * Integer.parseInt throws on a non-numeric port; in advanced POP3 mode isPopValid keeps Next
	 * disabled for such input.
	 */
	private Pop3Config buildPopSettings(String emailTag) {
		Pop3Config config = new Pop3Config();
		config.password = popPasswordField.getText().toString().trim();
		config.username = popUsernameField.getText().toString().trim();
		config.port = Integer.parseInt(popPortField.getText().toString().trim());
		SpinnerItem popSecurityItem = (SpinnerItem) popSecurity
				.getSelectedItem();
		config.securityType = (Integer) popSecurityItem.value;
		config.server = popServerField.getText().toString().trim();
		config.smtpSettings = buildSmtpSettings(emailTag);
		config.trustAll = popTrustCheck.isChecked();
		return config;
	}

	private ImapSettings buildImapSettings(String emailTag) {
		ImapSettings config = new ImapSettings();
		config.password = imapPasswordField.getText().toString().trim();
		String path = imapPathField.getText().toString().trim();
		if (!TextUtils.isEmpty(path)) {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			// Trailing slashes are stripped one at a time: "mail/" becomes "/mail", and "/" alone
			// becomes an empty prefix.
			while (path.endsWith("/"))
				path = path.substring(0, path.lastIndexOf("/"));
		}
		config.pathPrefix = path;
		config.username = imapUsernameField.getText().toString().trim();
		config.port = Integer.parseInt(imapPortField.getText().toString().trim());
		SpinnerItem imapSecurityItem = (SpinnerItem) imapSecurity
				.getSelectedItem();
		config.securityType = (Integer) imapSecurityItem.value;
		config.server = imapServerField.getText().toString().trim();
		config.smtpSettings = buildSmtpSettings(emailTag);
		return config;
	}

	/**
	 * Field text goes into port, the spinner value into securityType and the auth checkbox into
	 * useSsl. applySmtpSettings reads them back the same way, so the two methods must change
	 * together.
	 */
	public EmailAccountSettings buildSmtpSettings(String emailTag) {
		EmailAccountSettings config = new EmailAccountSettings();
		config.serverHost = smtpServerField.getText().toString().trim();
		config.port = Integer.parseInt(smtpPortField.getText().toString().trim());
		SpinnerItem smtpSecurityItem = (SpinnerItem) smtpSecurity
				.getSelectedItem();
		config.securityType = (Integer) smtpSecurityItem.value;
		// Without authentication both credentials are stored as null.
		if (smtpAuthCheck.isChecked()) {
			config.emailAddress = smtpUsernameField.getText().toString().trim();
			config.password = smtpPasswordField.getText().toString().trim();
		} else {
			config.emailAddress = null;
			config.password = null;
		}
		config.useSsl = smtpAuthCheck.isChecked();
		return config;
	}

	/**
	 * Joins the port to the host as "server:port", so "mail.corp.com" and "443" give
	 * "mail.corp.com:443", and an empty port leaves the bare server. exchangeUser is produced by
	 * ExchangeConfig.buildUserName from the domain entered.
	 */
	private ExchangeConfig buildExchangeSettings(String emailTag) {
		ExchangeConfig result = new ExchangeConfig(activity);
		result.emailAddress = emailField.getText().toString().trim();
		result.exchangePassword = password.getText().toString().trim();
		result.exchangeDomain = domainField.getText().toString().trim();
		result.rawUsername = usernameField.getText().toString().trim();
		String server = serverField.getText().toString().trim();
		String port = portField.getText().toString().trim();
		if (TextUtils.isEmpty(port))
			result.exchangeHost = server;
		else
			result.exchangeHost = server + ":" + port;
		result.useSsl = sslCheck.isChecked();
		result.acceptAllSslCerts = allSslCheck.isChecked();
		// The login is built from the domain entered.
		result.exchangeUser = result.buildUserName(result.exchangeDomain, true);
		result.exchangePassword = password.getText().toString().trim();
		return result;
	}

	/**
	 * Packs port and path into exchangeHost: server "mail.corp.com", port "443" and path
	 * "servlet/traveler/" give "mail.corp.com:443/servlet/traveler". The domain is always stored
	 * empty.
	 */
	private ExchangeConfig buildLotusSettings(String emailTag) {
		ExchangeConfig result = new ExchangeConfig(activity);
		result.emailAddress = emailField.getText().toString().trim();
		result.exchangePassword = password.getText().toString().trim();
		result.exchangeDomain = "";
		result.rawUsername = usernameField.getText().toString().trim();
		String server = serverField.getText().toString().trim();
		String port = portField.getText().toString().trim();

		String path = serverPathField.getText().toString().trim();
		if (!TextUtils.isEmpty(path)) {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			while (path.endsWith("/"))
				path = path.substring(0, path.lastIndexOf("/"));
		}
		if (TextUtils.isEmpty(port)) {
			result.exchangeHost = server + path;
		} else {
			result.exchangeHost = server + ":" + port + path;
		}
		result.useSsl = sslCheck.isChecked();
		result.acceptAllSslCerts = allSslCheck.isChecked();
		result.exchangeUser = result.buildUserName(result.exchangeDomain, true);
		return result;
	}

	/**
	 * Appends all five names in array order; each caller starts from an empty or just-cleared
	 * adapter, so no entry is duplicated.
	 */
	private void addEmailTypes() {
		for (String s : emailTypes)
			typeAdapter.add(s);
	}
	
	@Override
	public ActivationStep getStep() {
		return stepType;
	}

	@Override
	public ActivationProgress getProgress() {
		return progressType;
	}

}
