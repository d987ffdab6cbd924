/*
 * Starts the app download with all four flags false when the bound view is clicked.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

class ActivateClickListener implements View.OnClickListener {
    final DownloadApps owner;

    ActivateClickListener(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.startDownload(false, false, false, false);
    }
}
