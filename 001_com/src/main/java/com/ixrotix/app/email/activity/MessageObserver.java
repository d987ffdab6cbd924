package com.ixrotix.app.email.activity;

import android.widget.Toast;

import com.ixrotix.app.email.AttachmentListener;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.mail.MailMessageInfo;

/**
 * The controller's answers for the message view: the message finished loading, an attachment
 * downloaded (then it opens or is saved), a meeting answer failed.
 */
class MessageObserver implements AttachmentListener {
    final MessageViewFragment fragment;

    MessageObserver(MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessageProgress(MailMessageInfo result, long messageId, int progress) {
        if (fragment.getActivity() == null || progress < 100) {
            return;
        }
        if (result != null) {
            Toast.makeText(fragment.getActivity(), StringIds.messageLoadError, Toast.LENGTH_SHORT).show();
        } else if (messageId == fragment.loadingMessageId) {
            fragment.loadingMessageId = -1;
            fragment.messageLoadTask = new MessageLoadTask(fragment, messageId, false);
            fragment.messageLoadTask.execute();
        }
    }

    @Override
    public void onAttachmentProgress(MailMessageInfo result, long messageId, long attachmentId, int progress) {
        if (fragment.getActivity() == null || messageId != fragment.messageId) {
            return;
        }
        if (result != null) {
            fragment.updateAttachmentProgress(attachmentId, 100);
            Toast.makeText(fragment.getActivity(), StringIds.attachment_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.updateAttachmentProgress(attachmentId, progress);
        if (progress == 100) {
            fragment.updateThumbnail(attachmentId);
            fragment.onAttachmentLoaded(attachmentId);
        }
    }

    @Override
    public void onAccountProgress(MailMessageInfo result, long accountId, int progress) {
    }

    @Override
    public void onMailboxProgress(MailMessageInfo result, long accountId, long mailboxId, int progress, int count) {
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
