package com.ixrotix.app.files.settings;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.io.IOException;

class DelinkListener implements com.box.androidlib.c.f {
	
	final FilesSettingsActivity activity;
	
	DelinkListener(FilesSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(IOException e) {
		e.printStackTrace();
		
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
			
		}
		
	}

	@Override
	public void a(String result) {
		
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
			
		}
		
		SettingsStore.put(activity.getBaseContext(), SettingsScope.files, "com.ixrotix.app.files.box_token", "");
		SettingsStore.put(activity.getBaseContext(), SettingsScope.files, "com.ixrotix.app.files.welcome_screen_is_shown", false);
		
		activity.finishWithDelink(true);
		
	}

}
