/*
 * Shows the license page in a web view with accept and finish buttons, whose handling goes to
 * LicenseConfirmClickListener and FinishClickListener. It must be opened through start, which puts
 * the url and title into the intent and keeps the MDM flag in a static field. onCreate builds the
 * screen and then runs two checks, each of which may raise a non-cancelable error dialog: the SIM
 * operator against a restricted code list, and the number of installed theme receivers. The page
 * loads again on every resume, and any reload timer is cancelled on pause.
 */
package com.ixrotix.app.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ResourceIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.utils.LicenseWebView;

import ixrotix.util.ThemeResources;

import java.util.List;
import java.util.Timer;

public class LicenseAlertActivity extends Activity {

	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed = false;
	boolean loaded = false;
	
	private String url;

	private int webViewState;

	private Timer reloadTimer;

	private LicenseWebView licenseWebView;
	
	Button primaryButton;
	Button secondaryButton;

	/**
	 * Static rather than an intent extra, so it holds the value from the latest start call for the
	 * whole process.
	 */
	static boolean isFromMdm = false;
	
	/**
	 * Falls back to the window title when the layout has no dialog title view.
	 */
	public void setDialogTitle(String title) {
		TextView titleView = (TextView)findViewById(ViewIds.DIALOG_TITLE);
		if (titleView != null) {
			titleView.setText(title);
		}
		else {
			super.setTitle(title);
		}
	}
	
	public static void start(Activity context, String url, String dialogTitle, boolean coming_from_mdm) {
		Intent i = new Intent(context, LicenseAlertActivity.class);
		i.putExtra("url", url);
		i.putExtra("dialogTitle", dialogTitle);
		isFromMdm = coming_from_mdm;
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.LICENSE_ALERT);
		getWindow().clearFlags(134217728);
		LinearLayout licenseContainer = (LinearLayout)findViewById(ViewIds.LICENSE_CONTAINER);
		// When the theme turns the license container off, it gets height 0 and is hidden, so it
		// takes no space in the layout.
		if (!ThemeResources.isLicenseContainerEnabled(this)) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
			licenseContainer.setLayoutParams(params);
			licenseContainer.setVisibility(LinearLayout.INVISIBLE);
		}
		// The url extra is required; without it the toString call below throws
		// NullPointerException.
		url = getIntent().getStringExtra("url");
		Log.i("LicenseAlertActivity", url.toString());
		String dialogTitle = getIntent().getStringExtra("dialogTitle");
		setDialogTitle(dialogTitle);
		primaryButton = (Button)findViewById(ViewIds.ACCEPT_BUTTON);
		secondaryButton = (Button)findViewById(ViewIds.FINISH_BUTTON);
		primaryButton.setOnClickListener(new LicenseConfirmClickListener(this));
		secondaryButton.setOnClickListener(new FinishClickListener(this));
		licenseWebView = ((LicenseWebView)findViewById(ViewIds.LICENSE_WEBVIEW));
		// Each check may show its own dialog, so both can appear over the license screen.
		checkRestrictedMncCode();
		checkThemeInstalled();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Loading on each resume means the page starts again from url after the user returns from
		// elsewhere.
		loadLicensePage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling and dropping the timer here leaves no reload pending while paused;
		// loadLicensePage does the same before each load.
		resumed = false;
		if (reloadTimer != null) {
			reloadTimer.cancel();
		}
		reloadTimer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back steps through the web view's history first, and only falls through to the
			// default key handling when there is no page to go back to.
			if ((keyEvent.getAction() != 0) || (!this.licenseWebView.canGoBack()))
				break;
			this.licenseWebView.goBack();
			return true;
		}
		}

		return super.onKeyDown(keyCode, keyEvent);
	}


	private void loadLicensePage() {
		if (reloadTimer != null) {
			reloadTimer.cancel();
		}
		reloadTimer = null;
		webViewState = 2;
			licenseWebView.getSettings().setSupportZoom(false);
		licenseWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		licenseWebView.loadUrl(url);
		licenseWebView.setWebViewClient(new LicenseWebViewClient(this));
	}
	
	private void checkRestrictedMncCode() {
		Log.i("LicenseAlertActivity", "checkRestrictedMncCode");
		// The restricted codes come from a string-array resource, and an empty array skips the
		// check entirely.
		String[] mncCodes = getResources().getStringArray(ResourceIds.RESTRICTED_MNC_CODES);
		if (mncCodes != null && mncCodes.length > 0) {
			Log.i("LicenseAlertActivity", "checkRestrictedMncCode mncCodes.length > 0");
			boolean foundRestrictedSimCode = false;
			TelephonyManager telephonyManager =	(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String simCode = telephonyManager.getSimOperator();
			Log.i("LicenseAlertActivity", "simMncCode: " + simCode);
			// Codes are compared by exact string equality with getSimOperator's value; a null or
			// empty operator leaves foundRestrictedSimCode false.
			if (simCode != null && !simCode.equals("")) {
				for (String code : mncCodes) {
					if (code.equals(simCode)) {
						 foundRestrictedSimCode = true;		 
						 break;
					}
				}		
			}							
			// The dialog shows when no listed code matched, including when the SIM reports no
			// operator.
			if (!foundRestrictedSimCode)
				showRestrictedMncDialog();
		} else {
			Log.i("LicenseAlertActivity", "checkRestrictedMncCode mncCodes.length == 0");
		}
	}
	
	private void checkThemeInstalled() {
		Intent intent = new Intent();
		intent.setAction("ixrotix.intent.category.THEME");
		// Counts the receivers registered for this action: zero or one pass, and two or more
		// trigger the warning.
		List<ResolveInfo> themeApps = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_PERMISSIONS);
		
		if (themeApps.size() > 1) {
			showThemeWarningDialog();
		}
	}
	private void showRestrictedMncDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the only way out is the OK button handled by FinishDialogListener.
		builder.setMessage(getString(AppStrings.RESTRICTED_MNC_MESSAGE))
		       .setTitle(getString(AppStrings.ERROR_TITLE))
		       .setCancelable(false)
		       .setPositiveButton(getString(AppStrings.OK_BUTTON), new FinishDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showThemeWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Same pattern as the operator dialog, with DismissFinishListener handling OK.
		builder.setMessage(getString(AppStrings.THEME_WARNING_MESSAGE))
		.setTitle(getString(AppStrings.ERROR_TITLE))
		       .setCancelable(false)
		       .setPositiveButton(getString(AppStrings.OK_BUTTON), new DismissFinishListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	
}
