/*
 * A settings screen loaded from a preference resource. Each click on a known key runs one action:
 * a confirmation dialog to wipe, an uninstall request, the vendor website, a launcher switch, or
 * the launcher settings. Every action except the wipe dialog also closes this screen. Every click,
 * known or not, is then passed to the superclass.
 */
package com.ixrotix.app.core;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import ixrotix.ServiceNames;
import ixrotix.app.PreferenceActivity;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;

public class DividePreferenceActivity extends PreferenceActivity {
	/**
	 * All cross-package component names on this screen target the primary service package.
	 */
	private static final String packageName = ServiceNames.primaryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(BoolIds.firstBool);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		
		EtpLog.info("DividePreferenceActivity", "key: " + key);

		// The wipe itself runs only from WipeDivideClickListener on the positive button. The
		// dialog cannot be dismissed by back, so the user must pick a button.
		if (key.equals("button_wipe_divide")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(AppStrings.messageText))
					.setTitle(getString(AppStrings.titleText))
					.setCancelable(false)
					.setPositiveButton(getString(AppStrings.positiveText),
							new WipeDivideClickListener(this))
					.setNegativeButton(getString(AppStrings.negativeText),
							new CancelClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else if (key.equals("button_uninstall_divide")) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName,
					"com.ixrotix.app.core.UninstallReceiver$RequestUninstallActivity"));
			startActivity(intent);
			finish();
		} else if (key.equals("button_about_divide")) {
			EtpLog.info("DividePreferenceActivity", "show divide website");
			
			Intent intent = new Intent();
			intent.setData(Uri.parse("http://www.vendor.example"));
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			// The application_id extra tags the page with this package, so the browser can reuse a
			// window for it.
			intent.putExtra("com.android.browser.application_id", this.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (key.equals("button_switch_divide")) {
			LauncherIntents.startEtpLauncher(this);
			finish();
		} else if (key.equals("button_launcher_settings")) {
			Intent intent = new Intent(Intent.ACTION_MAIN)
			.addCategory(Intent.CATEGORY_HOME)
			.putExtra("SwitchLauncher", true)
			.setClassName(packageName, "com.ixrotix.app.core.LauncherLoader");
	         
			intent.putExtra("launchETPApp", "ETPSettings");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
			          Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}

		// Even after a handled key, the click still goes to the superclass, which returns its own
		// result.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
