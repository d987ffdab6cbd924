/*
 * Calls AdvancedSetupFragment.restoreEmail whenever this spinner's selection changes; the position
 * and id aren't used, and an empty selection does nothing.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AdvancedSetupFragment form;

    SecondSpinnerListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        form.restoreEmail();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
