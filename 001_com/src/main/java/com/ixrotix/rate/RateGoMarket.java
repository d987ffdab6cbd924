/*
 * Serves as the target of the rate notification. When a network is connected or connecting, it
 * opens this app's store page, marks the app rated in RateManager and finishes. Otherwise it shows
 * a dialog over other apps. Its positive button goes to GoMarketClickListener and a cancel goes to
 * GoMarketCancelListener, and each of them reposts the notification and finishes this activity.
 * The activity never sets any content of its own.
 */
package com.ixrotix.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.StringIds;

public class RateGoMarket extends Activity {
	
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RateManager rateManager = new RateManager(this);
		
		if (isNetworkAvailable()) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// Once rated, RateManager.shouldShowRateDialog returns false on every later call.
			rateManager.markRated();
			this.finish();
		} else {
			GoMarketClickListener mckl = new GoMarketClickListener(this, rateManager);
			GoMarketCancelListener cckl = new GoMarketCancelListener(this, rateManager);
			String title = this.getString(StringIds.goMarketTitle);
			String message = this.getString(StringIds.goMarketMessage);
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(StringIds.goMarketPositive, mckl)
			.setOnCancelListener(cckl)
			.setIcon(DrawableIds.rateDialogIcon)
			.create();
			
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}

	}
	
	/**
	 * network is available?
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A null result means there is no active network; isConnectedOrConnecting also counts a
	    // link that is still coming up as available.
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
	        return true;
	    } 
	    return false;
	} 
}
