/*
 * On OK in the update error dialog, clears the core service's cached state, opens the activation
 * screen, then finishes the UpdateApps activity.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

import com.ixrotix.service.EtpCoreService;

class ExitClickListener implements android.content.DialogInterface.OnClickListener {	
    final ErrorDialogHandler handler; 

	ExitClickListener(ErrorDialogHandler errordialoghandler) {
		        super();		        
		        handler = errordialoghandler;		        
		    }	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EtpCoreService.clearCachedState();
		handler.apps.openActivationScreen();
		handler.apps.finish();
		}
}
