package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.Body;

/** Loads the body and the attachments of the shown message and shows them. */
class MessageDetailsTask extends AsyncTask<Void, Void, Object[]> {
    final MessageViewFragment fragment;
    final long messageId;

    MessageDetailsTask(MessageViewFragment fragment, long messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        return new Object[]{Body.getTextContent(fragment.context, messageId), Body.getHtmlContent(fragment.context, messageId),
                Attachment.loadForMessage(fragment.context, messageId)};
    }

    @Override
    protected void onPostExecute(Object[] result) {
        if (isCancelled() || fragment.getActivity() == null) {
            return;
        }
        fragment.loadBody((String) result[0], (String) result[1]);
        for (Attachment attachment : (Attachment[]) result[2]) {
            if (!attachment.fromServer) {
                fragment.addAttachmentView(attachment);
            }
        }
    }
}
