/*
 * Holds an UpdateApps screen and a URL fixed at construction; on click it closes and forgets any
 * open update dialog, then asks the screen to open that URL.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

class UpdateUrlClickListener implements android.view.View.OnClickListener  {
    final UpdateApps apps;
    final String url;

    UpdateUrlClickListener( UpdateApps updateapps, String s) {
        super();
        
        apps = updateapps;
        url = s;
    }
	
    @Override
    public void onClick(View v) {
        
        /*
         * dismiss the dialog before opening the URL.
         */
		if ( apps.updateDialog != null) {
			apps.updateDialog.dismiss();
			apps.updateDialog = null;
		}
        
		apps.openUrl(url);
    }
	
}
