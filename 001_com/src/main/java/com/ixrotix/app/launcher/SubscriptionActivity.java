/*
 * Shows the user's subscription plan, expiry and trial details, with a purchase action where one
 * applies. onCreate shows a cancelable loading dialog and starts SubscriptionCheckThread.
 * populateViews then builds the screen from email and license, so both must be set before it runs,
 * and because it touches views it must run on the UI thread. openPurchasePage opens the purchase
 * page for the email and closes the activity.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import ixrotix.util.SubscriptionInfo;
import ixrotix.util.SubscriptionUtil;
import ixrotix.util.TimeFormatUtil;

public class SubscriptionActivity extends Activity {
	private LinearLayout actionContainer;

	private TextView brandText;
	private TextView planText;
	private TextView lifetimeLabelText;
	private TextView emailText;
	private TextView expiryText;
	private TextView trialText;

	private TextView lifetimeTitleText;
	private TextView lifetimeDescText;

	private Button actionButton;
	private Button closeButton;

	/**
	 * populateViews and openPurchasePage read these; both are package-private and the shown code
	 * never assigns them.
	 */
	String email;
	SubscriptionInfo license;

	/**
	 * Set only in the lifetime branch of populateViews; it hides the close button and the trial
	 * line.
	 */
	private boolean isLifetime = false;

	ProgressDialog progressDialog = null;

	Handler handler = new SubscriptionHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog = new ProgressDialog(this);

		// If the dialog cannot be shown, the failure is logged and the check thread still starts.
		try {
			progressDialog.setMessage(getString(StringIds.loadingMessage));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new SubscriptionCancelListener(this));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		new SubscriptionCheckThread(this).start();
	}

	final void populateViews() {
		// The layout is set here rather than in onCreate, so the views below exist only after this
		// call.
		setContentView(LayoutIds.subscriptionLayout);

		actionContainer = (LinearLayout) findViewById(ViewIds.actionContainer);

		brandText = (TextView) findViewById(ViewIds.brandText);
		planText = (TextView) findViewById(ViewIds.planText);
		lifetimeLabelText = (TextView) findViewById(ViewIds.lifetimeLabelText);
		emailText = (TextView) findViewById(ViewIds.emailText);
		expiryText = (TextView) findViewById(ViewIds.expiryText);

		lifetimeTitleText = (TextView) findViewById(ViewIds.lifetimeTitleText);
		lifetimeDescText = (TextView) findViewById(ViewIds.lifetimeDescText);

		trialText = (TextView) findViewById(ViewIds.trialText);

		actionButton = (Button) findViewById(ViewIds.actionButton);

		closeButton = (Button) findViewById(ViewIds.closeButton);

		Date expireDate = new Date();
		// expireDate is in seconds. The 1000L makes the multiplication long, so 3,000,000 seconds
		// gives 3,000,000,000 ms instead of overflowing int.
		expireDate.setTime(license.expireDate * 1000L);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String formattedDate = dateFormat.format(expireDate);

		emailText.setText(getString(StringIds.emailFormat, email));

		// For divide_pro, state 1 selects the lifetime layout when a subscription URL string
		// exists; any other state shows brand, plan and expiry.
		if (license.planCode != null && license.planCode.equals("divide_pro")) {
			if (license.state != 1) {
				Log.d("SubscriptionActivity", "getString(R.string.brand_name)=" + getString(StringIds.brandName));

				brandText.setText(getString(StringIds.brandName));
				planText.setText(getString(StringIds.planName));
				expiryText.setText(getString(StringIds.expiryFormat, formattedDate));

				brandText.setVisibility(View.VISIBLE);
				planText.setVisibility(View.VISIBLE);
				expiryText.setVisibility(View.VISIBLE);

				// The renew button appears only once the subscription has expired, and it is
				// stretched to full width.
				if (SubscriptionUtil.isSubscriptionExpired(this)) {
					actionButton.setOnClickListener(new SubscriptionActionListener(this));
					actionContainer.setVisibility(View.VISIBLE);
					actionButton.setText(getString(StringIds.actionText));
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					actionContainer.setVisibility(View.GONE);
					actionButton.setVisibility(View.GONE);
				}

			} else if (getString(StringIds.subscriptionUrl) != null) {
				isLifetime = true;

				lifetimeTitleText.setText(getString(StringIds.lifetimeTitle));
				lifetimeDescText.setText(getString(StringIds.lifetimeDesc));

				brandText.setVisibility(View.GONE);
				planText.setVisibility(View.GONE);
				lifetimeLabelText.setVisibility(View.GONE);
				expiryText.setVisibility(View.GONE);

				lifetimeTitleText.setVisibility(View.VISIBLE);
				lifetimeDescText.setVisibility(View.VISIBLE);

				actionButton.setOnClickListener(new SubscriptionActionListenerAlt(this));
				actionContainer.setVisibility(View.VISIBLE);
				// This setText overload takes a resource id, which the TextView resolves to its
				// string.
				actionButton.setText(StringIds.lifetimeActionText);
				// The lifetime action uses a wrap-content button, unlike the full-width renew
				// button.
				actionButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				actionButton.setVisibility(View.VISIBLE);
			} else {
				brandText.setText(getString(StringIds.brandName));
				planText.setText(getString(StringIds.planName));
				expiryText.setText(getString(StringIds.expiryFormat, formattedDate));

				brandText.setVisibility(View.VISIBLE);
				planText.setVisibility(View.VISIBLE);
				expiryText.setVisibility(View.VISIBLE);

				actionContainer.setVisibility(View.GONE);
				actionButton.setVisibility(View.GONE);
			}
		} else if (license.planCode != null && (license.planCode.equals("divide_corporate_annual")
				|| license.planCode.equals("divide_corporate_monthly"))) {
			brandText.setText(getString(StringIds.brandName));
			planText.setText(getString(StringIds.corporatePlanName));
			expiryText.setText(getString(StringIds.expiryFormat, formattedDate));

			brandText.setVisibility(View.VISIBLE);
			planText.setVisibility(View.VISIBLE);
			expiryText.setVisibility(View.VISIBLE);

			actionContainer.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
		} else {
			brandText.setText(getString(StringIds.brandName));
			planText.setText(license.planCode);
			expiryText.setText(getString(StringIds.expiryFormat, (TimeFormatUtil.formatTime(license.expireDate * 1000L))));

			brandText.setVisibility(View.VISIBLE);
			planText.setVisibility(View.VISIBLE);
			expiryText.setVisibility(View.VISIBLE);

			actionContainer.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new SubscriptionCloseListener(this));

		if (isLifetime) closeButton.setVisibility(View.GONE);

		// The trial line appears only when lastCheck is positive and the plan is not lifetime;
		// lastCheck is passed to formatTime as it is.
		if (license.lastCheck > 0 && isLifetime == false) {
			trialText.setText(getString(StringIds.trialFormat, TimeFormatUtil.formatTime(license.lastCheck)));
			trialText.setVisibility(View.VISIBLE);
		} else {
			trialText.setVisibility(View.GONE);
		}
	}

	final void openPurchasePage() {
		// The email is URI-encoded, so "a b@c" becomes "a%20b%40c" in the query string.
		String url = getString(StringIds.subscriptionUrl) + "?" 

		+ "email=" + Uri.encode(email);

		Log.i("SubscriptionActivity", "url=" + url);

		startActivity(new Intent("ixrotix.intent.action.VIEW", Uri.parse(url)));

		// The activity finishes right after the page is launched.
		finish();
	}
}
