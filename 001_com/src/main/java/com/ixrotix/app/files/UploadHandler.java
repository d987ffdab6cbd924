/*
 * Turns upload status messages into UI on the bound FilesListActivity. Each message's what code
 * selects a branch, and its Bundle supplies the file name and byte counts. The start code builds a
 * new progress dialog stored on the activity, and the progress code updates it. Completion, abort,
 * failure and rejection show a toast and close the activity, while the skipped and timeout codes
 * only dismiss the dialog.
 */
package com.ixrotix.app.files;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * Handles messages from the Uploader Task
 * 
 */
class UploadHandler extends Handler {

	final FilesListActivity activity;

	UploadHandler(FilesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// extract the message data
		Bundle bundle = msg.getData();

		// based on the status code, determine how to update the user
		switch (msg.what) {
			// Codes not listed in this switch are ignored.
			case 7:
				// upload started
				String fileName = bundle.getString("fileName");
				int totalBytes = bundle.getInt("fileSize");

				// A fresh dialog replaces the one from onCreate. It is given the activity's cancel
				// listener again so that cancelling still reaches CancelListener.
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setCancelable(true);
				activity.progressDialog.setOnCancelListener(activity.cancelListener);
				activity.progressDialog.setMessage(String.format(activity.getResources().getString(AppResources.uploadingFileMessage)) + " " + fileName);

				// Without a known size, show a spinner instead of a bar
				if (totalBytes > 0) {
					activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// For example, with fileSize 2048 the bar runs from 0 to 2048.
					activity.progressDialog.setMax(totalBytes);
				} else {
					activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}

				activity.progressDialog.show();

				break;

			case 10:
				// upload progress
				String fileName2 = bundle.getString("fileName");

				int bytes = bundle.getInt("bytes");
				Log.d("ETPFilesListActivity", "FileName in fileslistact " + fileName2);

				// The byte count is an absolute position, so 512 against a max of 2048 shows a
				// quarter.
				activity.progressDialog.setProgress(bytes);
				activity.progressDialog.setMessage(String.format(activity.getResources().getString(AppResources.uploadProgressMessage)) + " " + fileName2 + "(" + bytes + ")");
				break;
			case 8:
				// upload complete
				Toast.makeText(activity.getApplicationContext(), String.format(activity.getResources().getString(AppResources.uploadCompleteMessage)), Toast.LENGTH_SHORT).show();
				activity.progressDialog.dismiss();
				// Completion closes the activity, which has no layout of its own in upload mode.
				activity.finish();
				break;

			case 9:
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(AppResources.uploadSkippedMessage), Toast.LENGTH_SHORT).show();
				// A skipped file only dismisses the dialog and leaves the activity open.
				activity.progressDialog.dismiss();
				break;

			case 0:
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(AppResources.uploadAbortedMessage), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;

			case 1:
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(AppResources.uploadFailedMessage), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 12:
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(AppResources.uploadRejectedMessage), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 11:
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(AppResources.uploadTimeoutMessage), Toast.LENGTH_SHORT).show();
				// A timeout, like a skip, dismisses the dialog without finishing.
				activity.progressDialog.dismiss();
				break;

		}
	}
}
