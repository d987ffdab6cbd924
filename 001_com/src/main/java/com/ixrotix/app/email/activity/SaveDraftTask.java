/*
 * Saves the draft being composed on a background thread and, when created for sending, sends it
 * afterwards. All writes run while holding the draft object's lock. A stored draft updates its
 * message, body and conversation rows, while a new one goes to mailbox type 3 through the
 * controller; search-result drafts also update their reply text, and each attachment is tied to
 * the draft. On the UI thread it clears MessageCompose.saveInProgress and wakes one waiter on
 * saveLock, letting a waiting LoadMessageTask continue.
 */
package com.ixrotix.app.email.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.Conversation;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;

import java.util.Iterator;

class SaveDraftTask extends AsyncTask<Void, Void, Integer> {
            /**
             * When showToast is true, the draft is sent after saving and the saved toast is
             * skipped.
             */
            final  MessageCompose activity;final  boolean showToast;


			SaveDraftTask(MessageCompose messageCompose, boolean showToast) {
                super();
                activity = messageCompose;
                this.showToast = showToast;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return saveDraft(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onSaveFinished(result);
            }

            protected Integer saveDraft(Void... params) {
                boolean needsDownload = false;
                synchronized (activity.draft) {
                    if (activity.draft.isSaved()) {
                        Uri messageUri = ContentUris.withAppendedId(Message2.SYNCED_URI, activity.draft.id);
                        activity.getContentResolver().update(messageUri, activity.getUpdateContentValues(activity.draft), null, null);
                        // Body rows are written only for drafts without a clientId; search-result
                        // drafts keep their text in the search result table below.
                        if (activity.draft.clientId == null) {
                            ContentValues bodyValues = new ContentValues();
                            bodyValues.put("textContent", activity.draft.textContent);
                            bodyValues.put("textReply", activity.draft.textReply);
                            bodyValues.put("htmlReply", activity.draft.htmlReply);
                            bodyValues.put("introText", activity.draft.introText);
                            bodyValues.put("sourceMessageKey", Long.valueOf(activity.draft.sourceMessageKey));
                            Body.saveForMessage(activity, activity.draft.id, bodyValues);
                        }
                        Uri conversationUri = ContentUris.withAppendedId(Conversation.CONTENT_URI, activity.draft.conversationId);
                        activity.getContentResolver().update(conversationUri, activity.getConversationValues(activity.draft), null, null);
                    } else {
                        // 3 is the drafts mailbox type
                        activity.controller.saveToMailbox(activity.draft, 3);
                    }
                    // For search results, textContent is stored as the reply text and introText as
                    // the reply intro, matched by clientId through longId.
                    if (activity.draft.clientId != null) {
                        ContentValues replyValues = new ContentValues();
                        replyValues.put("textReply", activity.draft.textContent);
                        replyValues.put("replyIntroText", activity.draft.introText);
                        activity.getContentResolver().update(SearchResult.SEARCH_RESULT_URI, replyValues, "longId=?", new String[]{activity.draft.clientId});
                    }
                    Iterator iterator = activity.attachments.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Attachment attachment = ((Attachment) iterator.next());
                        // An attachment with no content and bit 0x100 clear gets bit 4 and marks
                        // that a download is still needed.
                        if ((attachment.contentUri == null) && ((attachment.flags & 0x100) == 0)) {
                            attachment.flags |= 4;
                            Email.logDebug("Requesting download of attachment #" + attachment.id);
                            needsDownload = true;
                        }
                        // New attachments are saved under the draft id. One already stored under
                        // another message is inserted again as a new row with the draft id, and
                        // its original row stays in place.
                        if (!attachment.isSaved()) {
                            attachment.messageKey = activity.draft.id;
                            attachment.save(activity);
                        } else if (attachment.messageKey != activity.draft.id) {
                            attachment.messageKey = activity.draft.id;
                            ContentValues attachmentValues = attachment.toContentValues();
                            attachmentValues.put("flags", Integer.valueOf(attachment.flags));
                            attachmentValues.put("messageKey", Long.valueOf(activity.draft.id));
                            activity.getContentResolver().insert(Attachment.CONTENT_URI, attachmentValues);
                        }
                    }
                    // When sending, pending downloads block the send: a toast shows and 0 is
                    // returned. Otherwise the controller sends the draft, and 1 means saved.
                    if (showToast) {
                        if (needsDownload) {
                            ActivityUtils.showToast(activity, StringIds.attachmentsPendingDownload);
                            return Integer.valueOf(0);
                        }
                        activity.controller.sendMessage(activity.draft.id, activity.draft.accountKey);
                    }
                    return Integer.valueOf(1);
                }
            }

            protected void onSaveFinished(Integer result) {
                synchronized (MessageCompose.saveLock) {
                    MessageCompose.saveInProgress = false;
                    MessageCompose.saveLock.notify();
                }
                if (!isCancelled()) {
                    // The saved toast appears only for a plain save returning 1, and only when bit
                    // 128 is absent from the activity's changing configurations.
                    if (result.intValue() == 1 && !showToast && (activity.getChangingConfigurations() & 128) == 0) {
                        Toast.makeText(activity, StringIds.messageSavedToast, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
