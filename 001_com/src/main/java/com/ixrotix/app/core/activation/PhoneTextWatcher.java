package com.ixrotix.app.core.activation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the phone number field of RegisterPhoneFragment after each edit.
 */
class PhoneTextWatcher implements TextWatcher {
    final RegisterPhoneFragment fragment;

    PhoneTextWatcher(RegisterPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable s) {
        fragment.updateButtons();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
