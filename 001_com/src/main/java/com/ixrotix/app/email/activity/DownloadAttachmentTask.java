/*
 * Background task that starts at most one attachment download per run for the compose screen. It
 * scans the activity's attachments in order and picks the first with no content URI whose flags
 * have neither bit 0x100 nor 0x10 set. It then records that attachment's id, posts handler code 9,
 * registers the attachment listener and asks the controller to load it.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;
import android.os.Message;

import com.ixrotix.app.email.provider.Attachment;

import java.util.Iterator;

import ixrotix.util.EtpLog;

class DownloadAttachmentTask extends AsyncTask<Long, Void, Void> {
		final MessageCompose activity;


		DownloadAttachmentTask(MessageCompose messageCompose) {
			super();
			activity = messageCompose;
		}

		@Override
		protected Void doInBackground(Long... params) {
			return downloadAttachment(params);
		}

		// Starts loading the first attachment that has no content yet and may be downloaded
		protected Void downloadAttachment(Long... params) {
			// Needs exactly the message, mailbox and account ids in that order; any other count
			// only logs.
			if (params.length == 3) {
				long messageId = params[0];
				long mailboxId = params[1];
				long accountId = params[2];
				Iterator iterator = activity.attachments.iterator();
				while (iterator.hasNext()) {
					Attachment attachment = ((Attachment) iterator.next());
					boolean downloadAllowed = ((attachment.flags & 0x100) == 0) ? true : false;
					boolean notRequested = ((attachment.flags & 0x10) == 0) ? true : false;
					if ((attachment.contentUri != null) || !downloadAllowed || !notRequested) {
						continue;
					}

					activity.downloadingAttachmentId = attachment.id;
					activity.handler.sendMessage(Message.obtain(activity.handler, 9));
					activity.controller.addListener(activity.attachmentListener);
					activity.controller.loadAttachment(attachment.id, messageId, mailboxId, accountId, null);
					return null;
				}
				// With nothing left to fetch, the id is reset to -1 and code 9 is posted, but only
				// if a download had been marked.
				if (activity.downloadingAttachmentId != -1) {
					activity.downloadingAttachmentId = -1;
					activity.handler.sendMessage(Message.obtain(activity.handler, 9));
				}
				return null;
			}
			EtpLog.error("EtpMail:com.ixrotix.app.email.activity:MessageCompose", "Usage error: please supply three arguments(msg_id,mailbox_id,account_id) to DownloadAttachmentTask");
			return null;
		}
	}
