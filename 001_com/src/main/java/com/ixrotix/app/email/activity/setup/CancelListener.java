package com.ixrotix.app.email.activity.setup;

import android.content.DialogInterface;

/** The user declined to update the security settings: the account stays on hold. */
class CancelListener implements DialogInterface.OnClickListener {
    final AccountSecurity activity;

    CancelListener(AccountSecurity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
