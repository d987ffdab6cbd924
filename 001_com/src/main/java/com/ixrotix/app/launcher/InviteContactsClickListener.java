package com.ixrotix.app.launcher;

import android.view.View;

/**
 * Opens the contact picker to fill the invitation's addresses.
 */
class InviteContactsClickListener implements View.OnClickListener {
    final InviteActivity activity;

    InviteContactsClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchContactPicker();
    }
}
