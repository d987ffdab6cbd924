/*
 * Routes the three entry modes into authentication. An upload request goes straight to
 * FilesListActivity with its URI, folder id and filename. Any other request shows a tap-through
 * welcome screen on first run, and after that goes directly to startAuthentication. That method
 * opens the Box authentication screen and waits for a result under code 11 for attachments or code
 * 12 for folders. Those results are copied back to this activity's own caller before it finishes.
 */
package com.ixrotix.app.files;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotix.app.files.ext.box.FilesAuthenticationForBox;

import ixrotix.app.Activity;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;

public class WelcomeActivity extends Activity {

	private RelativeLayout rootLayout;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView logoView;
	private ImageView spinnerView;
	private boolean isPickingAttachment;
	private boolean isPickingFolder;
	private boolean isUploading;
	private boolean welcomeShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.addActivity("files", this);

		isPickingAttachment = getIntent().getBooleanExtra("is_picking_attachment", false);
		isPickingFolder = getIntent().getBooleanExtra("is_picking_folder_for_upload", false);
		isUploading = getIntent().getBooleanExtra("is_uploading", false);

		// Read from settings; only startAuthentication sets this flag to true.
		welcomeShown = SettingsStore.getBoolean(getBaseContext(), "com.ixrotix.app.files.welcome_screen_is_shown", false);
		if (!isUploading) {
			if (!welcomeShown) {
				AnalyticsTracker.trackPageView(this, ScreenPaths.filesSplashScreenPath);
				setContentView(LayoutIds.welcomeLayout);
				// translucent navigation flag
				getWindow().clearFlags(0x08000000);

				initViews();
			} else {
				// Proceed directly with auth
				startAuthentication();
			}
		} else {
			Intent callerIntent = getIntent();
			// The token is not forwarded, so FilesListActivity falls back to the stored token.
			Intent newIntent = new Intent(this, FilesListActivity.class);
			newIntent.setData(callerIntent.getData());
			newIntent.putExtra("folder_id", callerIntent.getLongExtra("folder_id", 0));
			newIntent.putExtra("is_uploading", isUploading);
			newIntent.putExtra("filename", callerIntent.getStringExtra("filename"));
			startActivity(newIntent);
			finish();
		}

	}

	private void initViews() {
		// Find views
		rootLayout = (RelativeLayout) findViewById(ViewIds.welcomeRoot);
		titleView = (TextView) findViewById(ViewIds.welcomeTitle);
		subtitleView = (TextView) findViewById(ViewIds.welcomeSubtitle);
		logoView = (ImageView) findViewById(ViewIds.welcomeLogo);
		spinnerView = (ImageView) findViewById(ViewIds.welcomeSpinner);

		((TextView) findViewById(ViewIds.welcomeHeading)).setText(getString(AppResources.welcomeHeadingText));
		((TextView) findViewById(ViewIds.welcomeMessage)).setText(getString(AppResources.welcomeMessageText));
		((TextView) findViewById(ViewIds.welcomeSubtitle)).setText(getString(AppResources.welcomeSubtitleText));
		((TextView) findViewById(ViewIds.welcomeTitle)).setText(getString(AppResources.welcomeSubtitleText));

		// Set up listener
		rootLayout.setOnTouchListener(new WelcomeTouchListener(this));
		rootLayout.setOnClickListener(new WelcomeClickListener(this));
	}

	/**
	 * Marks the welcome screen as seen before launching, so later launches skip it. The picking
	 * modes wait for a result and finish later in onActivityResult, while plain browsing starts
	 * authentication and finishes at once. Attachment mode wins if both flags are set.
	 */
	final void startAuthentication() {
		// Save the preference
		SettingsStore.put(getBaseContext(), SettingsScope.APPLICATION, "com.ixrotix.app.files.welcome_screen_is_shown", true);

		// Launch authentication
		Intent newIntent = new Intent(WelcomeActivity.this, FilesAuthenticationForBox.class);
		if (isPickingAttachment) {
			newIntent.putExtra("is_picking_attachment", isPickingAttachment);
			startActivityForResult(newIntent, 11);
		} else if (isPickingFolder) {
			newIntent.putExtra("is_picking_folder_for_upload", isPickingFolder);
			startActivityForResult(newIntent, 12);
		} else {
			startActivity(newIntent);
			finish();
		}
	}

	/**
	 * Hides the title and logo and shows the spinner and subtitle; showWelcome is its exact
	 * inverse. These views exist only after initViews has run, which happens only on the
	 * welcome-screen path.
	 */
	final void showLoading() {
		titleView.setVisibility(TextView.GONE);
		logoView.setVisibility(ImageView.GONE);
		spinnerView.setVisibility(ImageView.VISIBLE);
		subtitleView.setVisibility(ImageView.VISIBLE);
	}

	final void showWelcome() {
		titleView.setVisibility(TextView.VISIBLE);
		logoView.setVisibility(ImageView.VISIBLE);
		spinnerView.setVisibility(ImageView.GONE);
		subtitleView.setVisibility(ImageView.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mirrors the picker activities: code 11 passes back the data URI and code 12 passes back
		// the folder id. The activity finishes on every result, leaving the default
		// RESULT_CANCELED when nothing was set.
		if (requestCode == 11) {
			// Choose file activity
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Intent result = new Intent();
					result.setData(data.getData());

					setResult(RESULT_OK, result);
				}
			}
		} else if (requestCode == 12) {
			// Choose folder activity
			if (resultCode == RESULT_OK) {
				Intent result = new Intent();
				// An OK result is expected to carry an Intent here; a missing id yields 0.
				result.putExtra("is_picking_folder_for_upload", data.getLongExtra("is_picking_folder_for_upload", 0));
				setResult(RESULT_OK, result);
			}
		}

		finish();
	}

	@Override
	public void onDestroy() {
		ActivityRegistry.removeActivity("files", this);
		super.onDestroy();
	}
}
