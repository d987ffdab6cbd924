package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.provider.Attachment;

/**
 * Hands each attachment of an edited draft, in order, to addAttachment. An empty array does nothing.
 */
class AttachmentsLoadedCallback implements AttachmentsCallback {
		final LoadMessageTask task;


		AttachmentsLoadedCallback(LoadMessageTask loadMessageTask) {
			task = loadMessageTask;
		}

		@Override
		public void onAttachments(Attachment[] attachments) {
			int index = 0;
			Attachment[] list = attachments;
			int count = attachments.length;
			while (index < count) {
				task.activity.addAttachment(list[index]);
				index += 1;
			}
		}
	}
