/*
 * Spinner listener that has the CreateAccount screen refresh its protocol panels on any selection,
 * including the setSelection calls in CreateAccountResultHandler when they change the position.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class ProtocolSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateAccount account;

    ProtocolSelectionListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        this.account.updateProtocolPanels();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
