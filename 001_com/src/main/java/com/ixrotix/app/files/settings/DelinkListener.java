/*
 * Completes a delink started from FilesSettingsActivity.onPreferenceClick, closing its progress
 * dialog in both outcomes.
 */
package com.ixrotix.app.files.settings;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.io.IOException;

import android.widget.Toast;

import com.ixrotix.app.files.AppResources;

class DelinkListener implements com.box.androidlib.c.f {
	
	final FilesSettingsActivity activity;
	
	DelinkListener(FilesSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(IOException e) {
		e.printStackTrace();
		
		// Both callbacks dismiss the dialog only while it is showing, and then drop the reference.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
			
		}
		
		// After an I/O error the activity stays open, so the user can press unlink again.
		Toast.makeText(activity, AppResources.msgIoError, Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void a(String result) {
		
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
			
		}
		
		// Any value of result is treated as success. The stored token is cleared, the
		// welcome-screen flag is reset, and the activity finishes with from_delink true.
		SettingsStore.put(activity.getBaseContext(), SettingsScope.files, "com.ixrotix.app.files.box_token", "");
		SettingsStore.put(activity.getBaseContext(), SettingsScope.files, "com.ixrotix.app.files.welcome_screen_is_shown", false);
		
		activity.finishWithDelink(true);
		
	}

}
