package com.ixrotix.app.core.activation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-validates the CreateAccount form of the selected protocol after each edit.
 */
class ValidationWatcher implements TextWatcher {
    final CreateAccount account;

    ValidationWatcher(CreateAccount account) {
        this.account = account;
    }

    public void afterTextChanged(Editable s) {
        account.validateCurrentProtocol();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
