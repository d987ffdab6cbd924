/*
 * Activation screen for the setup step that collects a phone number and country, hands them to
 * ActivationManager and reports the step done to ActivationActivity. On every resume it first
 * tries the device's line-1 number and reports the step finished with that number. The visible
 * form has a country spinner, whose listener keeps the +code label current, and a number field
 * whose text watcher drives updateButtons. Next submits the label plus the cleaned number; skip,
 * offered only when Wi-Fi was on at setup, submits no credentials. Both paths finish with
 * STATUS_NEXT.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.Styles;
import com.ixrotix.app.core.ViewIds;

import ixrotix.util.CountryCodes;
import ixrotix.util.EtpLog;
import ixrotix.util.KeyboardUtil;
import ixrotix.util.Utils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPhoneFragment extends BaseActivationFragment implements View.OnClickListener {

    private final ActivationStep step = ActivationStep.STEP_SETUP;
    private final ActivationProgress progress = ActivationProgress.PROGRESS_REGISTER_PHONE;
    /**
     * Read once in initViews; a later change in Wi-Fi state neither enables nor disables skip.
     */
    private boolean wifiEnabled;

    TextWatcher textWatcher = new PhoneTextWatcher(this);

    Spinner countrySpinner;
    TextView countryCodeLabel;

    EditText phoneNumberField;

    Button skipButton;
    Button nextButton;

    View suggestedNumberRow;
    TextView suggestedNumber;

    /**
     * Set in onActivityCreated, and every helper below depends on it.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ixrotix.util.EtpLog.debug("RegisterPhone", "onCreateView");
        return inflater.inflate(LayoutIds.registerPhoneLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = this.getActivity();
        initViews(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivationManager.getInstance(activity).resetInputState();
        // Runs on every resume, so coming back to this fragment resubmits the detected number and
        // finishes the step again.
        submitDetectedNumber();
    }

    // submits the device's own line number, if known, and moves on to the next step
    private void submitDetectedNumber() {
        String latestCountryCode = CountryCodes.getCountryCode(activity);
        String latestDialingCode = CountryCodes.getDialingCode(latestCountryCode);
        String latestPhoneNumber = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();

        if (latestPhoneNumber != null) {
            // With dialing code 1, +15415550100 loses its first two characters and becomes
            // 5415550100, +445... loses only the +, and 15415550100 loses the leading 1.
            if (latestPhoneNumber.startsWith("+" + latestDialingCode)) { // replace '+1 541 ...'
                latestPhoneNumber = latestPhoneNumber.substring(latestDialingCode.length() + 1);
            } else if (latestPhoneNumber.startsWith("+")) { // remove '+'
                latestPhoneNumber = latestPhoneNumber.substring(1);
            } else if (latestPhoneNumber.startsWith(latestDialingCode)) { // remove '1'
                latestPhoneNumber = latestPhoneNumber.substring(latestDialingCode.length());
            }
        }
        // An empty or missing number submits null credentials, just as skip does, and the country
        // code is dropped as well.
        if (latestPhoneNumber == null || latestPhoneNumber.equals("")) {
            ActivationManager.getInstance(activity).setCredentials(null, null);
        } else {
            ActivationManager.getInstance(activity).setCredentials(latestPhoneNumber, latestCountryCode);
        }

        ((ActivationActivity) activity).onStepFinish(step, progress, StepResult.STATUS_NEXT);
    }

    private void initViews(View v) {
        activity.setTheme(Styles.activationTheme);

        View rootView = v.findViewById(ViewIds.rootView);
        Utils.setTiledBackground(activity, rootView, Drawables.tiledBackground);

        TextView titleView = (TextView) v.findViewById(ViewIds.titleView);
        titleView.setText(getString(AppStrings.registerPhoneTitle));

        TextView subtitleView = (TextView) v.findViewById(ViewIds.subtitleView);
        subtitleView.setText(getString(AppStrings.registerPhoneSubtitle));

        suggestedNumberRow = v.findViewById(ViewIds.suggestedNumberRow);
        suggestedNumber = (TextView) v.findViewById(ViewIds.suggestedNumberView);

        // A stored error message, if any, is shown in the suggested-number row; with none, the row
        // is removed from the layout (GONE).
        String errorMessage = ActivationManager.getErrorMessage(activity);

        if (errorMessage == null) {
            suggestedNumberRow.setVisibility(View.GONE);
        } else {
            suggestedNumberRow.setVisibility(View.VISIBLE);
            suggestedNumber.setText(errorMessage);
        }

        phoneNumberField = (EditText) v.findViewById(ViewIds.phoneNumberInput);
        countrySpinner = (Spinner) v.findViewById(ViewIds.countrySpinner);
        countryCodeLabel = (TextView) v.findViewById(ViewIds.countryCodeLabel);
        phoneNumberField.addTextChangedListener(textWatcher);
        // Only an exposed hardware keyboard switches the field to numeric input; otherwise the
        // field keeps its current input type.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // a hardware keyboard is exposed
            phoneNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // hardware keyboard is hidden: nothing to change
        }

        wifiEnabled = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        skipButton = (Button) v.findViewById(ViewIds.skipButton);
        skipButton.setOnClickListener(this);
        // Both buttons start disabled; skip is enabled just below when Wi-Fi is on, and next only
        // once updateButtons finds a valid number.
        skipButton.setEnabled(false);

        nextButton = (Button) v.findViewById(ViewIds.nextButton);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);

        if (wifiEnabled) {
            skipButton.setEnabled(true);
        }

        // The listener is set before populateCountries, so it also sees the initial selection made
        // there.
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));

        populateCountries();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the label text (for example +1) with the typed number minus spaces and dashes, so 541
     * 555-0100 gives +15415550100. Unlike submitDetectedNumber, this keeps the dialing prefix.
     */
    private String buildFullNumber() {
        String phone = phoneNumberField.getText().toString();
        phone = phone.replaceAll("[ -]", ""); // remove spaces and such
        return countryCodeLabel.getText().toString() + phone;
    }

    /**
     * Maps the spinner's selected display name back to a country code.
     */
    private String getSelectedCountryCode() {
        return CountryCodes.getCountryCodeByName(this.activity, (String) countrySpinner.getSelectedItem());
    }

    private void populateCountries() {
        final String[] names = CountryCodes.getCountryNames(this.activity);
        // Sorted in place so that binarySearch below can find the default country's index.
        Arrays.sort(names);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        String code = CountryCodes.getCountryCode(this.activity);
        // Falls back to US when the device reports no country.
        if (code == null)
            code = "US";
        String name = CountryCodes.getCountryName(activity, code);
        // Stays empty when the country name is unknown; the label is then left unchanged, and the
        // stripping below removes only a leading +.
        String dialCode = "";
        if (name != null) {
            countrySpinner.setSelection(Arrays.binarySearch(names, name));
            dialCode = CountryCodes.getDialingCode(code);
            countryCodeLabel.setText("+" + dialCode);
        }

        String rawPhone = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (rawPhone != null) {
            if (rawPhone.startsWith("+" + dialCode)) { // replace '+1 541 ...'
                rawPhone = rawPhone.substring(dialCode.length() + 1);
            } else if (rawPhone.startsWith("+")) { // remove '+'
                rawPhone = rawPhone.substring(1);
            } else if (rawPhone.startsWith(dialCode)) { // remove '1'
                rawPhone = rawPhone.substring(dialCode.length());
            }
            // Filling in the stripped number also fires the text watcher.
            phoneNumberField.setText(rawPhone);
        }
    }

    /**
     * Updates the 'skip' and 'next' buttons based on Wi-Fi state and entered phone number.
     */
    final void updateButtons() {
        // Skip is only ever enabled here and never disabled, so it stays on once Wi-Fi has been
        // seen as enabled.
        if (wifiEnabled) {
            skipButton.setEnabled(true);
        }
        // isPhoneValid also sets or clears the field's error, so each button refresh updates the
        // error display; empty text is the exception and leaves any error as it was.
        nextButton.setEnabled(isPhoneValid());
    }

    /**
     * Checks that the entered number is digits, optionally separated by single spaces or dashes,
     * and shows an error on the field otherwise.
     */
    private boolean isPhoneValid() {
        String txt = phoneNumberField.getText().toString();
        boolean valid;
        // Empty input is invalid and leaves the field's error untouched.
        if (txt.equals("")) {
            valid = false;
        } else {
            txt = phoneNumberField.getText().toString();
            // Requires one or more digits, with at most one space or dash between neighbouring
            // digits: 541-555 0100 matches, while 541--555, -541 and 541- do not.
            Pattern regex = Pattern.compile("^\\d([ -]?\\d)*$");
            Matcher matcher = regex.matcher(txt);
            valid = matcher.matches();
            EtpLog.verbose("RegisterPhone", "isValidPhone:" + valid);

            if (!valid) {
                phoneNumberField.setError(activity.getString(AppStrings.invalidPhoneError));
            } else {
                phoneNumberField.setError(null);
            }
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden on any click, before the button is identified.
        KeyboardUtil.hideKeyboard(activity, phoneNumberField);

        if (id == ViewIds.nextButton) { // clicked next
            // Stores the +code-prefixed number together with the country code of the current
            // spinner choice.
            ActivationManager.getInstance(activity).setCredentials(buildFullNumber(), getSelectedCountryCode());
            ((ActivationActivity) activity).onStepFinish(step, progress, StepResult.STATUS_NEXT);
        } else if (id == ViewIds.skipButton) { // clicked skip
            // Skipping submits null credentials but still advances with STATUS_NEXT.
            ActivationManager.getInstance(activity).setCredentials(null, null);
            ((ActivationActivity) activity).onStepFinish(step, progress, StepResult.STATUS_NEXT);
        }
    }

    @Override
    public ActivationStep getStep() {
        return step;
    }

    @Override
    public ActivationProgress getProgress() {
        return progress;
    }
}
