/*
 * Spinner listener that asks the CreateAccount screen to recompute the IMAP port on every
 * selection; the position and id are ignored, and an empty selection does nothing.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class ImapPortSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateAccount account;

    ImapPortSelectionListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        this.account.updateImapPort();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
