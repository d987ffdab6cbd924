/*
 * Shows the SMTP authentication section while form.smtpAuthCheck is checked and hides it with GONE
 * otherwise. It reads that checkbox itself rather than the checked argument, so it mirrors only
 * that box.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.CompoundButton;

//-- Inner Listener around checkbox in parent View
class SecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AdvancedSetupFragment form;

    SecondaryToggleListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if(form.smtpAuthCheck.isChecked()) {
            form.smtpAuthSection.setVisibility(View.VISIBLE);
        } else {
            form.smtpAuthSection.setVisibility(View.GONE);
        }
    }
}
