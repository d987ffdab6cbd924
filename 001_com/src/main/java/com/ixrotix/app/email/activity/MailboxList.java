/*
 * Shows the folder list of one account, whose id comes from the intent extra set by start; without
 * it the activity ends with RESULT_CANCELED. onCreate sets up the action bar title, decides
 * isExchange from the stored host type, creates the sync helper and listener, starts the name load
 * task and puts a MailboxListFragment into the container. The sync listener is attached to
 * EmailInitializer only while resumed, and the load task is cancelled on destroy. The menu
 * triggers sync, compose or account settings, and per-mailbox sync intervals are written to the
 * Mailbox provider.
 */
package com.ixrotix.app.email.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.MenuIds;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.ViewIds;
import com.ixrotix.app.email.activity.setup.AccountSettings;
import com.ixrotix.app.email.provider.Mailbox;

import ixrotix.app.FragmentActivity;
import ixrotix.data.SettingsStore;
import ixrotix.util.ServerTypeUtil;

/**
 * Activity that shows the list of folders for an account.
 *
 * <p>It also offers a manual sync trigger, message composing and the account settings.
 */
public class MailboxList extends FragmentActivity implements View.OnClickListener {
	/**
	 * Read from the extra set by start; -1 when absent, which makes onCreate cancel and finish.
	 */
	long accountId;

	ProgressBar progressBar;

	TextView subtitleView;

	boolean isExchange;

	private MailboxSyncListener syncListener;
	long mailboxId = -1;
	long lastSyncMailboxId = -1;
	int selectedInterval = 0;
	int pendingCount = 0;

	MailboxSyncHelper syncHelper;

	/** Ids of the account's inbox and outbox (set by MailboxLoadTask), and their counts. */
	long inboxId = -1;
	long outboxId = -1;
	int inboxCount;
	int outboxCount;
	final MailboxStatusHandler statusHandler = new MailboxStatusHandler(this);

	private TextView titleText;
	private TextView subtitleText;
	private ViewGroup customView;
	private AsyncTask loadTask;

	/**
	 * Uses the same extra key that onCreate reads; CLEAR_TOP finishes any activities stacked above
	 * an existing instance in the task.
	 */
	public static void start(Context context, long accountId) {
		Intent i = new Intent(context, MailboxList.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.mailbox_list);

		setupActionBar();

		// With no stored host type the check runs on "exchange".
		isExchange = ServerTypeUtil
				.isKnownServerType(SettingsStore.getString(this, "com.ixrotix.app.launcher.host_type", "exchange"));

		syncHelper = new MailboxSyncHelper(this);
		syncListener = new MailboxSyncListener(this);

		progressBar = (ProgressBar) findViewById(ViewIds.progress);
		subtitleView = (TextView) findViewById(ViewIds.status);

		Intent intent = getIntent();
		accountId = intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", -1);

		if (accountId == -1) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}

		// Kept so onDestroy can cancel the load if the activity goes away first.
		loadTask = new MailboxNameLoadTask(this).execute();

		FragmentManager fmgr = getSupportFragmentManager();
		FragmentTransaction tx = fmgr.beginTransaction();
		MailboxListFragment list = new MailboxListFragment(this);
		tx.replace(ViewIds.fragment_container, list);
		tx.commit();
	}

	@Override
	public void onPause() {
		super.onPause();

		EmailInitializer.getInstance(getApplication()).removeListener(syncListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered only between onResume and onPause, so sync callbacks are not
		// delivered while the activity is paused.
		EmailInitializer.getInstance(getApplication()).addListener(syncListener);
		// When a sync is already marked active, the list is not shown: the welcome screen is
		// launched and this activity ends with RESULT_CANCELED.
		if (Email.isSyncActive()) {
			Welcome.launch(this);
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityUtils.cancelTask(loadTask);
		loadTask = null;
	}

	private void setupActionBar() {
		// titleText and subtitleText are assigned only here, so setSubtitle relies on an action
		// bar having been present.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.action_bar_background));
			// show custom view, show home, home as up
			getSupportActionBar().setDisplayOptions(22);

			getSupportActionBar().setCustomView(LayoutIds.action_bar_custom_view);
			customView = (ViewGroup) getSupportActionBar().getCustomView();

			titleText = (TextView) ViewFinder.findView(customView, ViewIds.title);
			subtitleText = (TextView) ViewFinder.findView(customView, ViewIds.subtitle);

			// set the title
			titleText.setText(getString(StringIds.mailbox_list_title));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.account_folders) {
			openAccountFolders();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(MenuIds.mailbox_list_options, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();

		// Home acts like back, so the caller gets RESULT_CANCELED.
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == ViewIds.refresh) {
			startSync(-1);
		} else if (itemId == ViewIds.compose) {
			composeMessage();
		} else if (itemId == ViewIds.settings) {
			openAccountSettings();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Offline, a toast is shown and nothing else happens. Otherwise the helper is marked as
	 * syncing before either request starts; a mailbox id of 0 or more syncs just that mailbox, and
	 * any negative id, such as the -1 from the refresh item, syncs the whole account.
	 */
	void startSync(long mailboxId) {
		if (!ActivityUtils.isOnline()) {
			Toast.makeText(this, getString(StringIds.no_connection),
					Toast.LENGTH_LONG).show();
			return;
		}

		EmailInitializer initializer = EmailInitializer.getInstance(getApplication());
		syncHelper.setSyncing(true);
		if (mailboxId >= 0) {
			initializer.startMailboxSync(accountId, mailboxId, syncListener, true);
		} else {
			initializer.startAccountSync(accountId, syncListener);
		}
	}

	/**
	 * Opens the account folder list and ends this screen with RESULT_CANCELED.
	 */
	private void openAccountFolders() {
		AccountFolderList.launch(this);
		setResult(RESULT_CANCELED, new Intent());

		finish();
	}

	private void openAccountSettings() {
		AccountSettings.start(this, accountId);
	}

	private void composeMessage() {
		if (!ActivityUtils.isOnline()) {
			Toast.makeText(this, getString(StringIds.no_connection),
					Toast.LENGTH_LONG).show();
			return;
		}

		MessageCompose.start(this, accountId);
	}

	/**
	 * Turn syncing off for this mailbox.
	 *
	 * @param mailboxId the mailbox to operate on
	 */
	final void setSyncOff(long mailboxId) {
		// Writes -3, one of the two values isSyncNoneMode reports as not synced.
		updateSyncInterval(mailboxId, -3);
	}

	/**
	 * Use the default sync interval for this mailbox.
	 *
	 * @param mailboxId the mailbox to operate on
	 */
	final void setSyncDefault(long mailboxId) {
		// Writes -1, which isSyncNoneMode does not treat as a no-sync value.
		updateSyncInterval(mailboxId, -1);
	}

	/**
	 * Store the sync interval of a mailbox.
	 *
	 * @param mailboxId the mailbox to operate on
	 */
	private void updateSyncInterval(long mailboxId, int interval) {
		ContentResolver resolver = getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("syncInterval", interval);
		// The _id filter limits the update to that mailbox row; an id with no row updates nothing.
		resolver.update(Mailbox.CONTENT_URI, cv, "_id=?",
				new String[] {Long.toString(mailboxId)});
	}

	/**
	 * Whether the sync interval means that the mailbox is not synced
	 */
	boolean isSyncNoneMode(int syncInterval) {
		// For example, -3 from setSyncOff gives true and -1 from setSyncDefault gives false.
		return (syncInterval == -3)
				|| (syncInterval == -2);
	}

	/**
	 * Show the given text as the action bar subtitle
	 */
	void setSubtitle(String s, boolean forceLineWrap) {
		subtitleText.setText(s);
	}

	// typing D, E, B, U, G opens the debug screen
	private static int[] secretKeyCodes = {
		KeyEvent.KEYCODE_D,
		KeyEvent.KEYCODE_E,
		KeyEvent.KEYCODE_B,
		KeyEvent.KEYCODE_U,
		KeyEvent.KEYCODE_G, };
	private int secretKeyIndex = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// secretKeyIndex points at the next expected code; a match advances it, completing all
		// five resets it and opens Debug, and any other key resets it, so the codes must arrive
		// back to back.
		if (event.getKeyCode() == secretKeyCodes[secretKeyIndex]) {
			secretKeyIndex++;
			if (secretKeyIndex == secretKeyCodes.length) {
				secretKeyIndex = 0;
				startActivity(new Intent(this, Debug.class));
			}
		} else {
			secretKeyIndex = 0;
		}
		// Every key, matching or not, is still passed to the base class.
		return super.onKeyDown(keyCode, event);
	}
}
