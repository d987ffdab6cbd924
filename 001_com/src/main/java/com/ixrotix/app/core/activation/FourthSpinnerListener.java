/*
 * Each selection on this spinner calls AdvancedSetupFragment.updateSmtpPort; the chosen position
 * is ignored and an empty selection is ignored too.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class FourthSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AdvancedSetupFragment form;

    FourthSpinnerListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        form.updateSmtpPort();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
