/*
 * Spinner listener that calls updateSmtpPort on the CreateAccount screen for every selection; the
 * position and id are ignored, and an empty selection does nothing.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class SmtpPortSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateAccount account;

    SmtpPortSelectionListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        this.account.updateSmtpPort();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
