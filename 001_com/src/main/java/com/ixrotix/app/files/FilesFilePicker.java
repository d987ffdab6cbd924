/*
 * Entry point for attaching a file. A caller that passes the trust check starts the welcome flow
 * with the attachment flag under request code 11, and this activity then hands the chosen item's
 * data URI back as RESULT_OK. An untrusted caller is finished at once with no result set. While
 * alive, the activity is registered under "files".
 */
package com.ixrotix.app.files;

import android.content.Intent;
import android.os.Bundle;

import ixrotix.app.Activity;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.EtpPermission;

/**
 * Activity that gets called when a file is attached.
 */
public class FilesFilePicker extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.addActivity("files", this);

		if (EtpPermission.isCallingAppTrusted(this)) {
			Intent authIntent = new Intent(this, WelcomeActivity.class);
			authIntent.putExtra("is_picking_attachment", true);
			startActivityForResult(authIntent, 11);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, a cancellation, or null data still ends in finish, leaving the
		// default result.
		if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Intent result = new Intent();
					result.setData(data.getData());

					setResult(RESULT_OK, result);
				}
			}
		}
		finish();
	}

	@Override
	public void onDestroy() {
		ActivityRegistry.removeActivity("files", this);
		super.onDestroy();
	}
}
