/*
 * Picks the update button's action from UpdateApps flags: go to the next screen if dismissed, else
 * show the store dialog if skipIntentHandling is set, else start an update.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

class UpdateButtonListener implements android.view.View.OnClickListener  {
	final UpdateApps apps;

	UpdateButtonListener( UpdateApps updateapps) {
		super();
		apps = updateapps;
	}

	@Override
	public void onClick(View view) {
		 
		 if( apps.dismissed ){
			 apps.routeNextScreen(); 
		 }
		 else if ( apps.skipIntentHandling ) {
			 apps.showStoreDialog();
		 }
		 else {
		      apps.startUpdate(false, false);  
		 }
	}
}
