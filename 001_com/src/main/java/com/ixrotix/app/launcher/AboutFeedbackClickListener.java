/*
 * Handles the feedback button on the about screen. It first broadcasts the close-preference
 * action, then opens the feedback activity in the package named by ServiceNames.quinaryName, and
 * finally finishes the about activity.
 */
package com.ixrotix.app.launcher;

import android.content.Intent;
import android.view.View;

import ixrotix.ServiceNames;
import ixrotix.util.EtpLog;

class AboutFeedbackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutFeedbackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EtpLog.info("AboutActivity", "Send close preference broadcast");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixrotix.intent.action.ACTION_CLOSE_PREF");
        this.activity.sendBroadcast(broadcastIntent);
        Intent intent = new Intent();
        intent.setClassName(ServiceNames.quinaryName, "com.ixrotix.app.email.activity.FeedbackActivity");
        this.activity.startActivity(intent);
        // Finishing after the start removes the about screen from the back stack, so Back from
        // feedback does not return to it.
        this.activity.finish();
    }
}
