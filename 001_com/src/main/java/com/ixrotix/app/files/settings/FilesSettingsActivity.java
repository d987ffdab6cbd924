/*
 * Shows the settings screen with Box account details and an option to unlink the account.
 * setupPreferences reads the stored token and asks the client for account info, which
 * AccountInfoListener writes into the preferences. It also connects the unlink preference to
 * onPreferenceClick. A click shows a blocking progress dialog and starts the delink, which
 * DelinkListener completes. The activity returns RESULT_OK with a from_delink flag: true after a
 * delink, false when home is pressed.
 */
package com.ixrotix.app.files.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v4.app.ActionBar;
import android.support.v4.app.SherlockPreferenceActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.box.androidlib.a_2;
import com.ixrotix.app.files.AppResources;
import com.ixrotix.app.files.DrawableIds;
import com.ixrotix.app.files.IdsPair;
import com.ixrotix.app.files.ViewIds;
import com.ixrotix.app.files.settings.preference.IconPreference;

import ixrotix.data.SettingsStore;

public class FilesSettingsActivity extends SherlockPreferenceActivity implements OnPreferenceClickListener {
	
	a_2 boxClient;
	ProgressDialog progressDialog;
	String boxToken;
	/**
	 * Units for formatSize. GB is the largest, so bigger values stay in GB.
	 */
	String[] sizeUnits = {"B", "KB", "MB", "GB"};
	
	@Override
	public void onCreate(Bundle inState) {
		
		super.onCreate(inState);
		
		setupActionBar();
		setupPreferences();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void setupActionBar() {
		
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			setTitle(getResources().getString(AppResources.settingsTitle));
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
			setHeaderIcon(DrawableIds.settingsIcon);
		}
		
	}
	
	protected void setHeaderIcon(int iconResId) {

		ImageView iconView = (ImageView) this.findViewById(ViewIds.actionBarIcon);
		if (iconView != null) {
			iconView.setImageResource(iconResId);
		}

	}
	
	void setupPreferences() {
		
		addPreferencesFromResource(IdsPair.settingsPreferences);
		addPreferencesFromResource(IdsPair.accountPreferences);
		
		// The empty default is the same value DelinkListener stores when unlinking.
		boxToken = SettingsStore.getString(getBaseContext(), "com.ixrotix.app.files.box_token", "");
		boxClient = a_2.a("YOUR_BOX_API_KEY");
		boxClient.a(boxToken, new AccountInfoListener(this));
		
		IconPreference delinkPref = (IconPreference)findPreference("files_delink_account");
		
		delinkPref.setTitle(getResources().getString(AppResources.delinkAccount));
		delinkPref.setOnPreferenceClickListener(this);
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		String key = preference.getKey();
		
		if (key.equals("files_delink_account") && boxClient != null) {
			
			progressDialog = new ProgressDialog(this);
			// The dialog cannot be cancelled, so the screen stays blocked until DelinkListener
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(String.format(getResources().getString(AppResources.delinkProgress)));
			progressDialog.show();
			
			boxClient.a(boxToken, new DelinkListener(this));
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;

		switch (item.getItemId()) {
		
		case android.R.id.home:
			finishWithDelink(false);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
		
	}
	
	protected void finishWithDelink(boolean isDelink) {
		
		final Intent intent = new Intent();
		intent.putExtra("from_delink", isDelink);
		setResult(Activity.RESULT_OK, intent);
		finish();
		
	}
	
	protected String formatSize(long bytes) {
		
		int sizeUnitIndex = 0;
		float bytesPerUnit = 1.0f;
		long size = bytes;
		
		// Divides by 1024 until the value is under 1024 or the unit is GB. For 1536 bytes the loop
		// runs once and gives 1536 / 1024 = 1.5, shown as 1.5KB. For 5 TB the loop stops at GB and
		// gives 5120.0GB.
		while (size >= 1024 && (sizeUnitIndex + 1) <= sizeUnits.length - 1) {
			
			sizeUnitIndex++;
			bytesPerUnit *= 1024.0f;
			size = size / 1024;
			
		}
		
		// The default locale is used, so the decimal separator may be a comma. Negative input
		// skips the loop and is shown in B.
		return String.format("%.1f%s", bytes / bytesPerUnit, sizeUnits[sizeUnitIndex]);
		
	}

}
