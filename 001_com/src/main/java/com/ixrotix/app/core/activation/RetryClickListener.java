/*
 * Retry button handler: restarts the download with only the third flag set, unlike the activate
 * button, which passes all four as false.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ConfirmRetryHandler owner;

    RetryClickListener(ConfirmRetryHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        owner.owner.startDownload(false, false, true, false);
    }
}
