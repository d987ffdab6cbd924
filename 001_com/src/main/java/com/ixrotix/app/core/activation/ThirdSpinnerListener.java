/*
 * Calls AdvancedSetupFragment.updatePopPort on each selection of this spinner, without using the
 * position; when nothing is selected there is no call.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class ThirdSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AdvancedSetupFragment form;

    ThirdSpinnerListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        form.updatePopPort();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
