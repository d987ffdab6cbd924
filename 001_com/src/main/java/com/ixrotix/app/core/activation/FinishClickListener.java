/*
 * Handles OK on the finish dialog: it clears the core service's cached state, opens the activation
 * activity and then finishes the current DownloadApps activity.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

import com.ixrotix.service.EtpCoreService;

class FinishClickListener implements DialogInterface.OnClickListener {
    final FinishDialogHandler owner;

    FinishClickListener(FinishDialogHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        EtpCoreService.clearCachedState();
        owner.owner.openActivationActivity();
        owner.owner.finish();
    }
}
