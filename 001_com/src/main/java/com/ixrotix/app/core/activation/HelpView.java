/*
 * Compound view that inflates a help panel into itself, shows help text matched to the current
 * activation step, and offers a button that opens an email draft to support. showProgress picks
 * the text from an ActivationProgress value. onClick fills the email body with buildDebugInfo,
 * which gathers app version, build and telephony details into one block of text. The view must be
 * created with an Activity context, because initViews casts getContext() to Activity to reach its
 * layout inflater.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.nullwire.trace.ExceptionHandler;

public class HelpView extends RelativeLayout implements View.OnClickListener {
	
	String supportUrl = "http://support.vendor.example/entries/20228473-are-my-device-and-mail-service-supported";

	// Context
	Context context;

	// Views
	TextView messageView;
	Button emailButton;

	// Constructors

	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}


	private void initViews() {
		context = getContext();

		// With this view passed as the root, the inflated children attach to this view and inflate
		// returns this view, so v is this.
		View v = ((Activity) context).getLayoutInflater().inflate(LayoutIds.helpView,
				this);

		// Bind to views
		messageView = (TextView) v.findViewById(ViewIds.helpMessage);
		emailButton = (Button) v.findViewById(ViewIds.emailSupportButton);
		emailButton.setOnClickListener(this);
	}


	/**
	 * Steps with no matching case leave the current text unchanged.
	 */
	public void showProgress(ActivationProgress progressStep) {
		switch(progressStep) {
			case PROGRESS_GET_POLICY_SETTING:
			case PROGRESS_FINISHING:
				messageView.setText(context.getString(AppStrings.helpPolicy));
				break;
			case PROGRESS_REGISTER_PHONE:
				messageView.setText(context.getString(AppStrings.helpRegisterPhone));
				break;
			case PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN:
				messageView.setText(context.getString(AppStrings.helpDefaultAdmin));
				break;
			case PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS:
				messageView.setText(context.getString(AppStrings.helpDefaultPermissions));
				break;
			case PROGRESS_SETUP_EMAIL:
			case PROGRESS_SETUP_EMAIL_ADV:
				// The brand string decides the format: one brand value gets HTML text, the others
				// plain text. The movement method is set in both branches so links in the text
				// respond to taps.
				if(context.getString(AppStrings.brandName).equals("Divide")) {
					messageView.setText(Html.fromHtml(context.getString(AppStrings.helpEmailSetupHtml))); 
				} else {
					messageView.setText(context.getString(AppStrings.helpEmailSetup));
				}
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				break;
			case PROGRESS_CHOOSE_LOCK_TYPE:
			case PROGRESS_SET_PASSWORD:
			case PROGRESS_SET_PIN:
			case PROGRESS_SET_LOCK_PATTERN:
			case PROGRESS_LOCK_PATTERN_VERIFICATION:
				messageView.setText(context.getString(AppStrings.helpLockScreen));
				break;
			// The general finish text is set first, then replaced for one brand value.
			case PROGRESS_FINISH:
				messageView.setText(context.getString(AppStrings.helpFinish));
				if(context.getString(AppStrings.brandName).equals("Toggle")) {
					messageView.setText(context.getString(AppStrings.helpFinishToggle));
				} 
				
				break;
			default:
		}
	}


	@Override
	public void onClick(View v) {

		// Only the email button leads here; the message/rfc822 type asks for apps that handle
		// email messages.
		if (v.getId() == ViewIds.emailSupportButton) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { context.getString(AppStrings.supportEmailAddress) });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(AppStrings.supportEmailSubject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, buildDebugInfo(context));
			emailIntent.setType("message/rfc822");
			context.startActivity(emailIntent);
		}
	}


	/**
	 * Sets the left padding of the view.
	 * 
	 * @param leftMargin
	 */
	public void setLeftPadding(int leftMargin) {
		setPadding(leftMargin, 0, 0, 0);
	}


	/**
	 * Starts with a separator line, then appends the app version as name/code, device and build
	 * fields, the serial from ExceptionHandler, and telephony details. If the package lookup
	 * fails, it writes Version: unknown instead. Network type and phone type appear as
	 * TelephonyManager's numeric constants.
	 */
	public static String buildDebugInfo(Context context) {
		StringBuffer debugInfo = new StringBuffer(
				"\n\nauto-generated debug information after this line\n--------------------");

		PackageManager pm = context.getPackageManager();

		long code;
		String name = null;

		try {
			PackageInfo peInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			code = peInfo.versionCode;
			name = peInfo.versionName;
			debugInfo.append("\nVersion: " + name + "/" + code);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			debugInfo.append("\nVersion: unknown");
		}

		debugInfo.append("\nDevice: " + Build.DEVICE)
				.append("\nManufacture: " + Build.MANUFACTURER)
				.append("\nModel: " + Build.MODEL)
				.append("\nSerial: " + ExceptionHandler.getSerial())
				.append("\nSDK INT: " + Build.VERSION.SDK_INT)
				.append("\nRelease: " + Build.VERSION.RELEASE)
				.append("\nBuild: " + Build.DISPLAY);

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		debugInfo.append("\nOperator: " + mTelephonyMgr.getNetworkOperatorName());
		debugInfo.append("\nNetwork Type: " + mTelephonyMgr.getNetworkType());
		debugInfo.append("\nPhone Type: " + mTelephonyMgr.getPhoneType());
		// The SIM country and network country are joined with a slash, for example us/us.
		debugInfo.append("\nCountry: " + mTelephonyMgr.getSimCountryIso() + "/"
				+ mTelephonyMgr.getNetworkCountryIso());

		return debugInfo.toString();
	}
}
