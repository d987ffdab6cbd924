package com.ixrotix.app.launcher;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixrotix.divide.enterprise.R;

/**
 * Ends a sending of the InviteActivity: what 1 means sent (the activity closes), 0 failed.
 */
class InviteHandler extends Handler {
    final InviteActivity activity;

    InviteHandler(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        Toast.makeText(activity, msg.what == 1 ? R.string.launcher_invite_sent : R.string.launcher_invite_failed,
                Toast.LENGTH_SHORT).show();
        if (msg.what == 1) {
            activity.finish();
        }
    }
}
