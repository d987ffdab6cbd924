/*
 * Takes the attachments of the message being composed from. When the account has flag 128, the app
 * is unrestricted or the message is not a search result, and the smartsend setting (default
 * "true") is on, each attachment gets bit 256. That bit is the 0x100 that DownloadAttachmentTask
 * and SaveDraftTask treat as not to be fetched. Every attachment without bit 16 joins
 * sourceAttachments.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.Message2;

import ixrotix.data.SettingsStore;

class SmartForwardCallback implements AttachmentsCallback {
		final boolean download;
		final boolean isEditDraft;
		final LoadMessageTask task;
		final Message2 sourceMessage;

		SmartForwardCallback(LoadMessageTask loadMessageTask, boolean download, boolean isEditDraft, Message2 sourceMessage) {
			super();
			task = loadMessageTask;
			this.download = download;
			this.isEditDraft = isEditDraft;
			this.sourceMessage = sourceMessage;
		}

		@Override
		public void onAttachments(Attachment[] attachments) {
			boolean restricted = true;
			boolean smartSendEnabled = SettingsStore.getString(task.activity, "com.ixrotix.app.etpsettings.mail.email_smartsend", "true").equals("true");
			boolean isSmartForward = false;
			if ((task.activity.account.flags & 128) != 0) {
				if ((!Email.isRestricted(task.activity.getApplicationContext())) || (!task.activity.isSearchResult)) {
					restricted = false;
				}

				isSmartForward = (!restricted);
			}
			Email.logDebug("MessageCompose - SmartForward settings=" + smartSendEnabled);
			Email.logDebug("MessageCompose - Supports SmartForward=" + isSmartForward);
			for (Attachment attachment : attachments) {
				if (smartSendEnabled && isSmartForward) {
					attachment.flags |= 256;
				}
				if ((attachment.flags & 16) == 0) {
					task.activity.sourceAttachments.add(attachment);
				}
			}
			// When forwarding outside draft editing, the attachments are merged into the compose
			// list, and the views are redrawn if that changed anything; a DownloadAttachmentTask
			// then gets the message, mailbox and account ids.
			if (download && (!isEditDraft) && task.activity.mergeAttachments(task.activity.attachments, task.activity.sourceAttachments, true)) {
				task.activity.updateAttachmentViews();
			}
			if (download) {
				task.activity.downloadTask = new DownloadAttachmentTask(this.task.activity).execute(Long.valueOf(task.messageId), Long.valueOf(this.sourceMessage.mailboxKey), Long.valueOf(task.activity.account.id));
			}
		}
	}
