/*
 * Handles a click by closing the update dialog held on the UpdateApps screen, if one is open, and
 * then asking that screen to open its app installer.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

class DismissDialogClickListener implements android.view.View.OnClickListener  {
    final UpdateApps apps;

    DismissDialogClickListener( UpdateApps updateapps) {
        super();
        apps = updateapps;
    }
	
    @Override
    public void onClick(View v) {
        
        /*
         * dismiss the dialog before opening the app installer.
         */
		if ( apps.updateDialog != null) {
			apps.updateDialog.dismiss();
			// Nulling the field means a later click skips the dismiss call.
			apps.updateDialog = null;
		}
        
		apps.openInstallApps();
    }
	
}
