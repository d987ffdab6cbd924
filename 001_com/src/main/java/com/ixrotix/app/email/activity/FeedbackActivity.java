package com.ixrotix.app.email.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ixrotix.app.email.StringIds;
import com.nullwire.trace.ExceptionHandler;

import ixrotix.app.Activity;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.SubscriptionInfo;

/**
 * This activity is used to send a feedback email
 */
public class FeedbackActivity extends Activity {

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// register this activity
		ActivityRegistry.addActivity("feedback", this);
		this.context = this.getApplicationContext();

		// Send feedback
		sendFeedback(context);

		// Done, finish the activity
		finish();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity("feedback", this);

		super.onDestroy();
	}

	/**
	 * Send a feedback email
	 */
	public static void sendFeedback(Context context) {

		Intent intent = new Intent("ixrotix.intent.action.SEND");

		// Get the subscription
		String feedbackEmail = null;
		// "{}" is used when no subscription is stored. A null subscription or a missing
		// feedbackEmail falls back to the string resource.
		SubscriptionInfo subscription = SubscriptionInfo
				.fromJson(SettingsStore.getString(context, "com.ixrotix.subscription", "{}"));

		// Init the feedback email if there is a subscription
		if (subscription != null) {
			feedbackEmail = subscription.feedbackEmail;
		}

		if (feedbackEmail == null) {
			// use default feedback email
			feedbackEmail = context.getString(StringIds.feedback_email);
		}

		// EXTRA_EMAIL expects a String array, even for a single recipient.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
			feedbackEmail,
		});
		intent.putExtra(Intent.EXTRA_TEXT, buildDebugInfo(context));

		// mark the mail as feedback
		intent.putExtra("ixrotix.intent.extra.FEEDBACK", true);

		// set the type
		intent.setType("message/rfc822");

		// Needed because the context may be an application context, which cannot start an activity
		// outside a task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// start the activity
		context.startActivity(intent);
	}

	/**
	 * Build a debug info based on the build and devices
	 */
	public static String buildDebugInfo(Context context) {

		StringBuffer bug = new StringBuffer();
		bug.append("\n\nauto-generated debug information after this line\n--------------------");

		// get the version
		android.content.pm.PackageManager pm = context.getPackageManager();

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
				.append("\nSerial: " + ExceptionHandler.getSerial()) //
				.append("\nSDK INT: " + Build.VERSION.SDK_INT) //
				.append("\nRelease: " + Build.VERSION.RELEASE) //
				.append("\nBuild: " + Build.DISPLAY);

		// add phone information
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Network and phone type are appended as raw int constants.
		bug.append("\nOperator: " + manager.getNetworkOperatorName()) //
				.append("\nNetwork Type: " + manager.getNetworkType()) //
				.append("\nPhone Type: " + manager.getPhoneType()) //
				.append("\nCountry: " + manager.getSimCountryIso() + "/" + manager.getNetworkCountryIso());

		return bug.toString();
	}
}
