/*
 * Handles OK on the info dialog by calling continueActivation on the DownloadApps activity,
 * reached through the handler.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class InfoDialogClickListener implements DialogInterface.OnClickListener {
	final InfoDialogHandler owner;
	
	InfoDialogClickListener(InfoDialogHandler owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    	owner.owner.continueActivation();
    }
}
