package com.ixrotix.app.files;

import android.content.DialogInterface;

/**
 * Handles what happens when the Upload Progress-Bar is cancelled
 * 
 */
class CancelListener implements DialogInterface.OnCancelListener {

	final FilesListActivity activity;

	CancelListener(FilesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.cancelableTask != null) {
			activity.uploader.cancel();
		}
	}
}
