/*
 * Shows the SMTP auth panel while the SMTP auth checkbox is checked and hides it otherwise.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.CompoundButton;

class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CreateAccount account;

    VisibilityToggleListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Reads the checkbox directly rather than the b argument, so the panel follows that
        // checkbox whichever button raised the event.
        if (this.account.smtpAuthCheckbox.isChecked()) {
            this.account.smtpAuthPanel.setVisibility(View.VISIBLE);
        } else {
            this.account.smtpAuthPanel.setVisibility(View.GONE);
        }
    }
}
