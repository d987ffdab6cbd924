/*
 * Discards the message being composed after confirmation. A stored draft is deleted through the
 * controller, and for search results its row matched by clientId is removed as well. Clearing
 * shouldSaveDraft before finish stops the closing screen from saving the draft again.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.SearchResult;

class DiscardDraftConfirmListener implements DialogInterface.OnClickListener {

            final MessageCompose activity;


			DiscardDraftConfirmListener(MessageCompose messageCompose) {
                activity = messageCompose;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A draft with id 0 or below has no stored row, so only the flag, toast and finish
                // steps run.
                if (activity.draft.id > 0) {
                    activity.controller.deleteMessage(activity.draft.id, -1);
                    if (activity.isSearchResult) {
                        String[] selectionArgs = new String[]{activity.draft.clientId};
                        activity.getContentResolver().delete(SearchResult.SEARCH_RESULT_URI, "longId=?", selectionArgs);
                    }
                }
                activity.shouldSaveDraft = false;
                Toast.makeText(activity, activity.getString(StringIds.messageDiscardedToast), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
