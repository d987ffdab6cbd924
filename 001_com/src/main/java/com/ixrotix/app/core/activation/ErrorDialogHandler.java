/*
 * Builds and shows, for any message it receives, a non-cancelable alert on the UpdateApps activity
 * with the update error text and an OK button handled by ExitClickListener.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class ErrorDialogHandler extends Handler {

	    final UpdateApps apps;

	    ErrorDialogHandler( UpdateApps updateapps) {
	        super();
	        apps = updateapps;
	    }
	    @Override
	    public void handleMessage(Message msg) {
	    	AlertDialog dlg = new AlertDialog.Builder(apps).
	        	setMessage(apps.getString(AppStrings.update_error_message)).
	        	setCancelable(false).
	        	setPositiveButton(AppStrings.button_ok, 
	            		new ExitClickListener(this)).create();
	    	
		    dlg.show();
	    }
	}
