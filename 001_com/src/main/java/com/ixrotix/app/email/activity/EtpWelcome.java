package com.ixrotix.app.email.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.EmailSyncHelper;
import com.ixrotix.app.email.activity.setup.AccountSetupBasics;
import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.app.Activity;

public class EtpWelcome extends Activity {

	/**
	 * Launch the welcome screen
	 */
	public static void launch(android.app.Activity activity) {
		Intent intent = new Intent(activity, EtpWelcome.class);
		// If an instance is already in the task, the activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure we mark this as inactive
		Email.setSyncActive(false);

		// check if we need to perform account upgrade
		if (UpgradeAccounts.startUpgradeIfNeeded(this)) {
			finish();
			return;
		}

		// start the sync service
		EmailSyncHelper.startSyncService(this);

		Cursor accountCursor = null;
		try {
			// A null projection returns every column, so index 2 below depends on the table's
			// column order.
			accountCursor = getContentResolver().query(EmailContent.Account.CONTENT_URI, null, null, null, "isDefault DESC, _id ASC");

			// With two or more accounts the default account, sorted first, is answered.
			switch (accountCursor.getCount()) {
			case 0:
				// there is no account, lets start the account setup workflow
				AccountSetupBasics.startNewSetup(this);

				Intent intent = new Intent();
				intent.putExtra("NewSetup", true);
				setResult(RESULT_OK, intent);

				break;
			default:
			case 1:
				accountCursor.moveToFirst();

				// get the email address of the account
				String address = accountCursor.getString(2);

				// and a result to indicate that the account is setup
				intent = new Intent();
				intent.putExtra("email", address);
				intent.putExtra("NewSetup", false);
				setResult(RESULT_OK, intent);

				break;
			}
		} finally {
			if (accountCursor != null) {
				accountCursor.close();
			}
		}

		// finish this
		finish();
	}
}
