/*
 * Forwards every item selection to AdvancedSetupFragment.updateSmtpPortOnType, ignoring the
 * position and id; clearing the selection does nothing.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class FirstSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AdvancedSetupFragment form;

    FirstSpinnerListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        form.updateSmtpPortOnType();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
