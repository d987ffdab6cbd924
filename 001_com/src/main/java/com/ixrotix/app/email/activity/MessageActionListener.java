package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class MessageActionListener implements DialogInterface.OnClickListener {
		final long messageId;
		final MessageListFragment fragment;

		MessageActionListener(MessageListFragment messageListFragment, long messageId) {
			super();
			fragment = messageListFragment;
			this.messageId = messageId;
		}

		@Override
		public void onClick(DialogInterface dlg, int op) {
			// Positions must match the dialog's item order: 0 goes to composeReply, 1 to reply all
			// and 2 to forward. Other positions do nothing.
			switch (op) {
				case 0:
					MessageListFragment.composeReply(fragment, messageId);
					break;
				case 1:
					fragment.composeReplyAll(messageId);
					break;
				case 2:
					fragment.composeForward(messageId);
					break;
				default:
					break;
			}
		}
	}
