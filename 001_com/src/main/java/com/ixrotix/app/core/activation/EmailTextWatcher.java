package com.ixrotix.app.core.activation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the e-mail and password fields of EmailSetupFragment after each edit.
 */
class EmailTextWatcher implements TextWatcher {
    final EmailSetupFragment fragment;

    EmailTextWatcher(EmailSetupFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable s) {
        fragment.updateNextButton();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
