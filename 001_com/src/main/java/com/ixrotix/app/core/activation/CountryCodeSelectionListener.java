/*
 * Updates the CreateAccount dialing-code label whenever the country spinner selection changes.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

import ixrotix.util.CountryCodes;

class CountryCodeSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateAccount account;

    CountryCodeSelectionListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Uses the spinner's selected item, not the position argument. The country name maps to an
        // ISO code, then to a dialing code that is shown after a plus sign.
        String mainCountry = (String) this.account.countrySpinner.getSelectedItem();
        String code = CountryCodes.getCountryIso(this.account, mainCountry);
        this.account.countryCodeLabel.setText("+" + CountryCodes.getDialingCode(code));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
