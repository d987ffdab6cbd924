/*
 * Receives mail controller progress callbacks for the message list and turns them into status
 * text, progress indicator and alert updates on the fragment. setPending stores a value and an id
 * that onAccountProgress later matches to finish a pending load. Mailbox and message-operation
 * callbacks share showBusy and updateIndicator. onServerCheckProgress reruns the list query when
 * results arrive for the current search key. The message, attachment, send and account-check
 * callbacks do nothing.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.AccountAlertController;
import com.ixrotix.app.email.AttachmentListener;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.R;
import com.ixrotix.app.email.mail.MailAccountError;
import com.ixrotix.app.email.mail.MailAuthError;
import com.ixrotix.app.email.mail.MailComposeError;
import com.ixrotix.app.email.mail.MailSyncError;

// message state progress
//Progress 开始是0, 最后是100
class MessageStateListener implements AttachmentListener {
	final MessageListFragment fragment;
	/**
	 * progress and pendingId are filled by setPending; OpenAccountTask passes a mailbox type and
	 * an account id. A pendingId of -1 means nothing is pending.
	 */
	private int progress;
	private long pendingId;
	com.ixrotix.app.email.mail.MailMessageInfo lastPart; // 最近处理的binding

	MessageStateListener(MessageListFragment messageListFragment) {
		this.fragment = messageListFragment;
		progress = -1;
		pendingId = -1L;
	}

	public synchronized void setPending(int progressValue, long messageId) {
		progress = progressValue;
		pendingId = messageId;
	}
	
	@Override
	public synchronized void onAccountProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long folderId, int state) {
		// Show "busy" indicator during download
		showBusy(binding, state);
		
		// 结束下载
		if ((state == 100) && (folderId == pendingId)) {
			// Clearing pendingId first makes a repeated completion for the same id do nothing.
			pendingId = -1L;
			fragment.statusController.finishLoading(folderId, progress);
		}
	}

	@Override
	public void onMailboxProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long loadType, long folderId, int code, int errorCode) {
		updateIndicator(binding, code, folderId);
		
		// On error or on completion
		if ((binding != null) || (code == 100)) {
			Email.recordTimestamp(folderId);
		}

		// Turn off busy indicator.
		showBusy(binding, code);
	}

	@Override
	public void onMessageProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long loadType, int state) {}

	@Override
	public void onAttachmentProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long loadType, long folderId, int state) {}

	@Override
	public void onSendProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long loadType, long folderId, int state, long counts) {}

	@Override
	public void onMessageOperationProgress(com.ixrotix.app.email.mail.MailMessageInfo binding, long loadType, long folderId, int state) {
		// Update progress
		if (fragment.footerMode == 3) {
			// A new run starts: forget the cached binding
			if ((folderId == -1L) && (binding == null) && (state == 0)) {
				lastPart = null;
			}

			// Cache the first binding reported during the run
			if ((binding != null) && (lastPart == null)) {
				lastPart = binding;
			}

			// The run has finished: report the cached binding
			if ((folderId == -1L) && (state == 100)) {
				// updateIndicator is given fragment.mailboxId, so its mailbox check passes. If no
				// binding was cached, it gets null with code 100 and clears the status text.
				updateIndicator(lastPart, state, fragment.mailboxId);
			}

			// Show "busy" indicator during download
			showBusy(binding, state);

		}

		// Regardless of footerMode, a null binding drives the progress indicator by state: 0 turns
		// it on and 100 turns it off. A non-null binding is treated as an error: it raises an
		// account alert or reports a compose failure for folderId, and always turns progress off.
		if (binding == null) {
			if (state == 0) {
				fragment.statusController.showProgress(true);
			} else if (state == 100) {
				fragment.statusController.showProgress(false);
			}

		} else {
			if (binding instanceof MailAccountError) {
				AccountAlertController.getInstance(fragment.appContext).setAccountAlert(fragment.accountId, true);
			} else if (binding instanceof MailComposeError) {
				MessageCompose.reportFailure(fragment.getActivity(), folderId);
			}
			fragment.statusController.showProgress(false);
		}
	}

	/**
	 * Show "busy" indicator (if applicable)
	 */
	private void showBusy(com.ixrotix.app.email.mail.MailMessageInfo binding, int state) {
		// With no binding, any state from 0 to 99 shows progress, and a negative state changes
		// nothing. An error binding or state 100 refreshes the status through updateStatus.
		if ((binding == null) && (state != 100)) {
			if (state >= 0) {
				fragment.statusController.showProgress(true);
			}
		} else {
			fragment.updateStatus();
		}
	}

	/**
	 * Handle mailbox progress & status changes.
	 */
	private void updateIndicator(com.ixrotix.app.email.mail.MailMessageInfo message, int code, long mailboxId) {
		// Do nothing if this mailbox update is not relevant to the mailbox
		// we're currently viewing
		if (!(mailboxId == fragment.mailboxId)) {
			return;
		}

		// The default is the generic error text in the default color. Sync and auth errors get
		// their own text, and a sync error also raises the account's sync alert. Otherwise getType
		// picks the text, and types not listed keep the generic one. Only type 15 uses the warning
		// color.
		if (message != null) {
			// Use this to update the Message's UI.
			int statusInt = R.string.status_error;
			int color = R.color.status_default;

			if (message instanceof MailSyncError) {
				statusInt = R.string.status_sync_error;
				AccountAlertController.getInstance(fragment.appContext).setSyncAlert(
						fragment.accountId, true);
			} else if (message instanceof MailAuthError) {
				statusInt = R.string.status_auth_error;
			} else {
				switch (message.getType()) {
					case 1:
						statusInt = R.string.status_io_error;
						color = R.color.status_default;
						break;
					case 2:
						statusInt = R.string.status_access_denied;
						color = R.color.status_default;
						break;
					case 3:
						statusInt = R.string.status_tls_required;
						color = R.color.status_default;
						break;
					case 4:
						statusInt = R.string.status_login_failed;
						color = R.color.status_default;
						break;
					case 7:
						statusInt = R.string.status_login_failed;
						break;
					case 15:
						statusInt = R.string.status_security_unsupported;
						color = R.color.status_warning;
						break;
				}
			}

			fragment.statusController.setStatus(fragment
					.getString(statusInt), fragment.getResources().getColor(
					color));
		} else if (code > 0) {
			// With no error and a positive code, the status text is cleared; a code of 0 or less
			// leaves it as it is.
			fragment.statusController.setStatus(null, fragment.getResources()
					.getColor(R.color.status_default));
		}

	}

	@Override
	public void onServerCheckProgress(com.ixrotix.app.email.mail.MailMessageInfo folderId, String key, int keyType) {
		if (fragment.searchKey != null && fragment.searchKey.equals(key)) {
			// The task gets -1 for both mailbox and account, so applyCursor reports no viewed
			// account.
			fragment.messageListTask = new MessageListQueryTask(fragment,
					-1, -1);
			fragment.messageListTask.execute();
		}

	}

	@Override
	public void onAccountCheckProgress(com.ixrotix.app.email.mail.MailMessageInfo message, long mailboxId, int eventType) {

	}

}
