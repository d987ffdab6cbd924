/*
 * Resolves the mailbox of a given type for an account in the background and then opens it in the
 * fragment. The background step flags one of three outcomes: the account needs its security
 * screen, no usable mailbox or account exists, or a mailbox id was found. If the mailbox is
 * missing but may be created, it asks the controller to load the mailbox list and leaves
 * completion to the fragment's mailboxListener. onAccountReady acts on the outcome on the UI
 * thread.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.activity.setup.AccountSecurity;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;

class OpenAccountTask extends AsyncTask<Void, Void, Long> {
	final MessageListFragment fragment;
	private final long accountId;
	private final int mailboxType;
	private final boolean createIfMissing;
	private boolean noAccount;
	private boolean needsSecurity;

	public OpenAccountTask(MessageListFragment messageListFragment,
			long accountId, int mailboxType, boolean createIfMissing) {
		this.fragment = messageListFragment;
		this.accountId = accountId;
		this.mailboxType = mailboxType;
		this.createIfMissing = createIfMissing;
		noAccount = false;
		needsSecurity = false;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return createAccount(params);
	}

	protected Long createAccount(Void... params) {
		long newAccountId = -1;
		// An accountId of -1 skips the hasFlag check and goes straight to the mailbox lookup.
		if ((accountId != -1) && fragment.hasFlag(accountId)) {
			needsSecurity = true;
		} else {
			newAccountId = Mailbox.findMailboxIdForAccount(fragment.getActivity(), accountId,
					mailboxType);

			// If there isn't one, try to create it
			if (newAccountId == -1) {
				if (EmailContent.Account.exists(fragment.getActivity(),
						accountId) && createIfMissing) {
					// 创建某种类型
					fragment.mailboxListener.setPending(mailboxType, accountId);
					fragment.emailController.loadMailboxList(accountId,
							fragment.mailboxListener);
				} else {
					// Also reached when the account exists but createIfMissing is false.
					noAccount = true;
				}
			}
		}
		return newAccountId;
	}

	@Override
	protected void onPostExecute(Long result) {
		onAccountReady(result);
	}

	protected void onAccountReady(Long newAccountId) {
		if (fragment.isActivityGone()) {
			return;
		}
		if (needsSecurity) {
			fragment.startActivity(AccountSecurity
					.createIntentWithOptions(fragment.getActivity(),
							accountId, true, true));
		} else if (noAccount) {
			Welcome.start(fragment.getActivity());
			fragment.getActivity().finish();
		} else {
			// A result of -1, as when a mailbox list load was started, does nothing here.
			// Otherwise the found id becomes the fragment's mailboxId before the info and list
			// tasks use it.
			if ((newAccountId != null) && (newAccountId != -1)) {
				fragment.mailboxId = newAccountId;
				fragment.updateStatus();
				fragment.mailboxInfoTask = new MailboxInfoTask(fragment,
						fragment.mailboxId);
				fragment.mailboxInfoTask.execute();
				// list navigation mode
				if (fragment.getSupportActivity().getSupportActionBar()
						.getNavigationMode() == 1) {

					fragment.mailboxSpinnerAdapter = fragment
							.createMailboxAdapter();
					fragment.refreshNavigation();
				}
				fragment.messageListTask = new MessageListQueryTask(fragment,
						fragment.mailboxId, accountId);
				fragment.messageListTask.execute();

				fragment.listView
						.resetToPull();
				fragment.getSupportActivity().invalidateOptionsMenu();
			}
		}
	}

}
