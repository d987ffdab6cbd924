/*
 * Spinner listener that keeps RegisterPhoneFragment's country code label in step with the chosen
 * country. It maps the selected display name to a country code, then to that code's dialing code.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

import ixrotix.util.CountryCodes;

class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final RegisterPhoneFragment fragment;

    CountrySelectedListener(RegisterPhoneFragment registerPhoneFragment) {
        fragment = registerPhoneFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Reads the spinner's current selection directly, so pos and id are ignored; a dialing
        // code of 44 would make the label read +44.
        String name = (String) fragment.countrySpinner.getSelectedItem();
        String code = CountryCodes.getCountryCodeByName(fragment.activity, name);
        fragment.countryCodeLabel.setText("+" + CountryCodes.getDialingCode(code));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
