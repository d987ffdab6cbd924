package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.provider.Attachment;

/**
 * Hands each attachment of an edited draft, in order, to access$2100. An empty array does nothing.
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
				MessageCompose.access$2100(task.activity, list[index]);
				index += 1;
			}
		}
	}
