/*
 * Shows a rate-this-app dialog over other windows, picking the negative button's text from the
 * integer mode extra. Both buttons go to a RateDialogClickListener, which calls back into
 * openMarket and dontRateAgain. dontRateAgain stores a not_rate_again flag in LAUNCHER scope.
 * Modes other than 1 and 2 finish the activity without showing anything. Any exception during
 * setup is logged and the activity finishes.
 */
package com.ixrotix.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.StringIds;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

public class RateDialogActivity extends Activity {
	
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try {
			Bundle b = this.getIntent().getExtras();
			// An absent mode key reads as 0, which falls to the else branch and finishes the
			// activity.
			int mode = b.getInt("mode");
	
			int btnNegativeText;
			if (mode == 1) {
				EtpLog.info("RATE_DIALOG", "MODE_SEVEN");
				btnNegativeText = StringIds.rateDialogNegativeSeven;
			} else if (mode == 2) { 
				EtpLog.info("RATE_DIALOG", "MODE_TWENTY");
				btnNegativeText = StringIds.rateDialogNegativeTwenty;
			} else {
				this.finish();
				return;
			}		
			
			RateDialogClickListener listener = new RateDialogClickListener(this, mode);
			String title = this.getString(StringIds.rateDialogTitle);
			String message = this.getString(StringIds.rateDialogMessage);
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(StringIds.rateDialogPositive, listener)
			.setNegativeButton(btnNegativeText, listener)
			.setIcon(DrawableIds.rateDialogIcon)
			.create();
			
			// TYPE_SYSTEM_ALERT places the dialog above other apps' windows, and the activity
			// shows nothing of its own.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		} catch (Exception e) {
			EtpLog.error("TAG", e.getMessage());
			this.finish();
		}
	}

	/**
	 * Opens this app's page in the market
	 */
	final void openMarket() {
		try {
			// The market: URI opens the store listing for this package. A failure to start it,
			// such as no app that can handle the URI, is only logged.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			EtpLog.error("RATE_DIALOG", e.getMessage());
		}
	}
	/**
	 * Save settings, don't show again
	 */
	final void dontRateAgain() {
		// save to prefs, don't show again
		SettingsStore.put(this, SettingsScope.LAUNCHER, "com.ixrotix.app.etpsettings.local.not_rate_again", true);
	}
}
