/*
 * Relays an upload request. When the intent carries a data URI, it forwards that URI with the
 * folder id, filename and token to WelcomeActivity flagged as uploading. Otherwise it shows a
 * no-file toast. It finishes inside onCreate in both cases, so it never shows a screen of its own.
 */
package com.ixrotix.app.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import ixrotix.app.Activity;
import ixrotix.util.ActivityRegistry;

public class FilesUploader extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.addActivity("files", this);

		Intent callerIntent = getIntent();
		Uri fileUri = callerIntent.getData();
		if (fileUri != null) {
			Intent newIntent = new Intent(this, WelcomeActivity.class);
			newIntent.setData(fileUri);
			// A missing folder id is passed on as 0.
			newIntent.putExtra("folder_id", callerIntent.getLongExtra("folder_id", 0));
			newIntent.putExtra("is_uploading", true);
			newIntent.putExtra("filename", callerIntent.getStringExtra("filename"));
			newIntent.putExtra("token", callerIntent.getStringExtra("token"));

			// Logs only whether a token is present, never its value.
			Log.d("ETPFilesUploader", "Token set: " + (callerIntent.getStringExtra("token") != null));
			startActivity(newIntent);
		} else {
			// Show toast
			Toast.makeText(getApplicationContext(), getResources().getString(AppResources.noFileMessage), Toast.LENGTH_LONG).show();
		}

		finish();
	}

	@Override
	public void onDestroy() {
		ActivityRegistry.removeActivity("files", this);
		super.onDestroy();
	}
}
