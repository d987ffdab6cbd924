/*
 * Confirms deletion of the account selected in the folder list. It closes dialog 1, cancels
 * notification 1, stops that account's sync and starts a DeleteAccountTask, which the list keeps.
 */
package com.ixrotix.app.email.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrotix.app.email.activity.setup.AccountSetupBasics;
import com.ixrotix.app.email.provider.EmailContent;

class DeleteAccountListener implements DialogInterface.OnClickListener {

        final AccountFolderList folderList;


        DeleteAccountListener(AccountFolderList accountFolderList) {
            folderList = accountFolderList;
        }


        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            folderList.dismissDialog(1);
            // Counted before the delete task runs, so a count of 1 means the account being removed
            // is the last one; account setup then opens and this screen finishes.
            int numRemaining = EmailContent.count(folderList, EmailContent.Account.CONTENT_URI, null, null);
            ((NotificationManager) folderList.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            folderList.controller.stopSync(folderList.selectedAccount.id);
            folderList.deleteTask = (DeleteAccountTask) new DeleteAccountTask(folderList, folderList.selectedAccount.id, folderList.selectedAccount.getStoreUri(folderList)).execute(new Void[]{});
            if (numRemaining == 1) {
                AccountSetupBasics.actionNewAccount(folderList);
                folderList.finish();
            }
        }
    }
