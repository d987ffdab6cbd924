/*
 * Lets the user pick several invite addresses and then opens a mail composer addressed to them.
 * onCreate starts the picker for a result, and onActivityResult joins the returned addresses,
 * builds a send intent with a fixed subject and a body of device and build details from
 * buildDebugInfo, starts it and finishes. Every path through onActivityResult ends the activity.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import ixrotix.app.Activity;
import ixrotix.util.EtpLog;

import java.util.ArrayList;

/**
 * This activity is used to send an invite email to other users
 */
public class InviteActivity extends Activity {

	private Context context;
	private final String tag = "InviteActivity";

	/**
	 * Sent with the picker request; onActivityResult shadows it with its own parameter and checks
	 * neither it nor the result code, so only the returned intent decides what happens.
	 */
	private int requestCode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.context = this.getApplicationContext();

		startPicker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// No data back from the picker ends the activity without composing anything.
		if (intent == null) {
			finish();
			return;
		}

		// Check whether the result has EMAILS
		ArrayList<String> emails = intent.getStringArrayListExtra("ixrotix.intent.extra_EMAILS");
		if (emails == null) {
			finish();
			return;
		}

		String address_str = null;
		// For ["a@x", "b@y", "c@z"] the loop yields "a@x,b@y,c@z"; an empty list leaves
		// address_str null, so the composer still opens but without recipients.
		if (emails.size() > 0) {

			// Join all mail addresses
			int size = emails.size();
			address_str = emails.get(0);
			for (int i = 1; i < size; ++i) {
				address_str = address_str + "," + emails.get(i);
			}
		}

		// Start an intent to send a mail - now
		Intent mailIntent = new Intent("ixrotix.intent.action.SEND");

		// Set the intent data
		EtpLog.verbose(tag, "address_str:" + address_str);

		if (address_str != null) {
			// The joined string goes in as a single array element rather than one element per
			// address.
			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				address_str,
			});
		}
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Etp Invite");
		mailIntent.putExtra(Intent.EXTRA_TEXT, buildDebugInfo(this));

		// set the type
		mailIntent.setType("message/rfc822");

		// Start the intent
		startActivity(mailIntent);

		// Done with it, end this activity itself
		finish();
	}

	// Private methods

	/**
	 * This method starts the address picker
	 */
	private void startPicker() {

		Intent pickerIntent = new Intent("ixrotix.intent.action.PICK_INVITE_MULTIPLE");
		pickerIntent.setType("vnd.ixrotix.cursor.dir/email_v2");
		startActivityForResult(pickerIntent, requestCode);
	}

	public static String buildDebugInfo(Context context) {

		StringBuffer bug = new StringBuffer();
		bug.append("\n\nauto-generated debug information after this line\n--------------------");

		// get the version
		android.content.pm.PackageManager pm = context.getPackageManager();

		// A failed package lookup prints the stack trace and writes "Version: unknown", so the
		// rest of the text is still built.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

			// add version info
			bug.append("\nVersion: " + packageInfo.versionName + "/" + packageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			bug.append("\nVersion: unknown");
		}

		bug.append("\nDevice: " + Build.DEVICE) //
				.append("\nManufacture: " + Build.MANUFACTURER) //
				.append("\nModel: " + Build.MODEL) //
				.append("\nSDK INT: " + Build.VERSION.SDK_INT) //
				.append("\nRelease: " + Build.VERSION.RELEASE) //
				.append("\nBuild: " + Build.DISPLAY);

		// add phone information
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		bug.append("\nOperator: " + manager.getNetworkOperatorName()) //
				.append("\nNetwork Type: " + manager.getNetworkType()) //
				.append("\nPhone Type: " + manager.getPhoneType()) //
				.append("\nCountry: " + manager.getSimCountryIso() + "/" + manager.getNetworkCountryIso());

		return bug.toString();
	}
}
