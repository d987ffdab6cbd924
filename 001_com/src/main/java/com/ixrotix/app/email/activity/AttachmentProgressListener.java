/*
 * Receives controller progress callbacks for the compose screen; only the mailbox and attachment
 * callbacks do anything. Attachment progress for the current source message becomes a handler
 * message carrying the message and attachment ids. When the screen is not visible, a finished
 * download sets a pending flag instead.
 */
package com.ixrotix.app.email.activity;

import android.os.Bundle;
import android.os.Message;

import com.ixrotix.app.email.AttachmentListener;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.mail.MailMessageInfo;

class AttachmentProgressListener implements AttachmentListener {

		final MessageCompose activity;

		AttachmentProgressListener(MessageCompose messageCompose) {
			activity = messageCompose;
		}

		@Override
		public void onAccountProgress(MailMessageInfo result, long accountId, int progress) {
		}

		@Override
		public void onMailboxProgress(MailMessageInfo result, long accountId, long mailboxId, int progress, int count) {
			// The timestamp is recorded for any result object, or on reaching 100 while the screen
			// is visible.
			if ((result != null) || ((progress == 100) && (activity.isVisible))) {
				Email.recordTimestamp(mailboxId);
			}
		}

		@Override
		public void onMessageProgress(MailMessageInfo result, long messageId, int progress) {
		}

		@Override
		public void onAttachmentProgress(MailMessageInfo result, long messageId, long attachmentId, int progress) {
			// Progress for other messages, or arriving after the screen has stopped, is ignored.
			if ((activity.sourceMessage != null)
					&& (activity.sourceMessage.id == messageId)
					&& (!activity.isStopped)) {
				activity.downloadingAttachmentId = attachmentId;
				Message message = null;
				// A null result at 100 posts code 7 when visible; any non-null result posts code 8
				// at whatever progress. Null results below 100 send nothing.
				if (result == null) {
					if (progress == 100) {
						if (activity.isVisible) {
							message = Message.obtain(activity.handler, 7);
						} else {
							activity.attachmentLoadPending = true;
						}
					}
				} else {
					message = Message.obtain(activity.handler, 8);
				}

				if (message != null) {
					Bundle data = new Bundle();
					data.putLong("message_id", messageId);
					data.putLong("attachment_id", attachmentId);
					message.setData(data);
					activity.handler.sendMessage(message);
				}
			}
		}

		@Override
		public void onSendProgress(MailMessageInfo result, long accountId, long messageId, int progress, long timestamp) {
		}

		@Override
		public void onMessageOperationProgress(MailMessageInfo result, long accountId, long messageId, int progress) {
		}

		@Override
		public void onServerCheckProgress(MailMessageInfo result, String name, int progress) {
		}

		@Override
		public void onAccountCheckProgress(MailMessageInfo result, long accountId, int progress) {
		}
	}
