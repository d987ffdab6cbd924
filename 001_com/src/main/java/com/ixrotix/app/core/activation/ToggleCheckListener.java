/*
 * When the advanced checkbox changes, shows or hides form.advancedSection, then reloads the
 * account with loadAccount(false) if checked or shows the plain account fields if not.
 * updateNextButton runs last, after the fields have changed.
 */
package com.ixrotix.app.core.activation;

import android.view.View;
import android.widget.CompoundButton;

//-- Inner Listener around advancedToggle CheckBox
class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AdvancedSetupFragment form;

    ToggleCheckListener(AdvancedSetupFragment form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        form.advancedSection.setVisibility(checked ? View.VISIBLE : View.GONE);

        if(checked) {
            form.loadAccount(false);
        } else {
            form.showAccountFields();
        }

        form.updateNextButton();
    }
}
