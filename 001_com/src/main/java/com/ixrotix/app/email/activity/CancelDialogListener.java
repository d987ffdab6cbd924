/*
 * Dialog button handler that cancels the dialog, so any cancel listener set on it runs; the held
 * fragment is unused.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

			final MessageListFragment fragment;

			CancelDialogListener(MessageListFragment messageListFragment) {
				super();
				fragment = messageListFragment;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}
