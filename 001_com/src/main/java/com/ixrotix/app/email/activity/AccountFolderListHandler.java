/*
 * Moves progress-icon changes onto the looper of the thread that built this handler.
 * setProgressVisible packs the flag into a message, and handleMessage later shows or hides the
 * folder list's progressIcon.
 */
package com.ixrotix.app.email.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AccountFolderListHandler extends Handler {
    final AccountFolderList folderList;

    private static final int MSG_PROGRESS = 1;

    AccountFolderListHandler(AccountFolderList folderList) {
        super();
        this.folderList = folderList;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // arg1 carries the flag as 1 or 0, and any non-zero value counts as visible.
                boolean progressVisible = (msg.arg1 != 0);
                if (progressVisible) {
                    folderList.progressIcon.setVisibility(View.VISIBLE);
                } else {
                    folderList.progressIcon.setVisibility(View.GONE);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    public void setProgressVisible(boolean progressVisible) {
        Message msg = Message.obtain();
        msg.what = MSG_PROGRESS;
        msg.arg1 = (progressVisible) ? 1 : 0;
        sendMessage(msg);
    }
}
