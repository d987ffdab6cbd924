/*
 * Callback that receives, in one array, the attachments loaded for a message.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.provider.Attachment;

interface AttachmentsCallback {
		public void onAttachments(Attachment[] attachments);
	}
