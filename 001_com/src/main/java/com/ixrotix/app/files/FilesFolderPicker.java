/*
 * Entry point for picking an upload folder. A trusted caller starts the welcome flow with the
 * folder flag under request code 12. The long folder id that comes back is forwarded under the
 * same extra key, and an untrusted caller is finished at once.
 */
package com.ixrotix.app.files;

import android.content.Intent;
import android.os.Bundle;

import ixrotix.app.Activity;
import ixrotix.util.EtpPermission;

public class FilesFolderPicker extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check whether calling app is legitimate
		if (EtpPermission.isCallingAppTrusted(this)) {
			Intent authIntent = new Intent(this, WelcomeActivity.class);
			authIntent.putExtra("is_picking_folder_for_upload", true);
			startActivityForResult(authIntent, 12);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				Intent result = new Intent();
				// An OK result is expected to carry an Intent, since data is read directly; a
				// missing id extra yields 0.
				result.putExtra("is_picking_folder_for_upload", data.getLongExtra("is_picking_folder_for_upload", 0));
				setResult(RESULT_OK, result);
			}
		}
		finish();
	}
}
