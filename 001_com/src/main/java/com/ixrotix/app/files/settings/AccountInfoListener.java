/*
 * Fills in the account preferences of FilesSettingsActivity when the account-info request started
 * in setupPreferences succeeds.
 */
package com.ixrotix.app.files.settings;

import com.ixrotix.app.files.AppResources;
import com.ixrotix.app.files.settings.preference.IconPreference;

import java.io.IOException;

class AccountInfoListener implements com.box.androidlib.c.c {

	final FilesSettingsActivity activity;
	
	AccountInfoListener(FilesSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(IOException e) {
		e.printStackTrace();
	}

	@Override
	public void a(com.box.androidlib.a.d user, String status) {
		// Only this status updates the screen. Any other status, or an IOException, leaves both
		// preference titles as they were.
		if (status.equals("get_account_info_ok")) {
			
			IconPreference storagePref = (IconPreference) activity.findPreference("files_account_storage");

			// The values of user.d() and user.c() are passed through formatSize and fill the
			// accountStorage string in that order.
			final String AVAILABLE_STORAGE = activity.formatSize(user.d());
			final String TOTAL_STORAGE = activity.formatSize(user.c());
			final String STORAGE_TEXT = activity.getResources().getString(AppResources.accountStorage, AVAILABLE_STORAGE, TOTAL_STORAGE);
			storagePref.setTitle(STORAGE_TEXT);
			
			IconPreference emailPref = (IconPreference) activity.findPreference("files_account_email");
			emailPref.setTitle(user.b());
			
		}
	}

}
