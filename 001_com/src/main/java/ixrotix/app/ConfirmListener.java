package ixrotix.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * OK on FileViewer's error dialog: when a designated viewer is missing, opens its store page so
 * the user can install it; otherwise only closes the dialog.
 */
final class ConfirmListener implements DialogInterface.OnClickListener {
	private final String packageName;
	private final Activity activity;

	ConfirmListener(String packageName, Activity activity) {
		this.packageName = packageName;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (packageName == null) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			Log.w("EtpFileViewer", "no store app to install " + packageName);
		}
	}
}
