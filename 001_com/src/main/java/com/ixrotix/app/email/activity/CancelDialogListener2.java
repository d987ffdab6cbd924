/*
 * Dialog button handler that only cancels the dialog it was clicked in; the stored fragment is
 * never read.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
		final MessageListFragment fragment;


		CancelDialogListener2(MessageListFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
