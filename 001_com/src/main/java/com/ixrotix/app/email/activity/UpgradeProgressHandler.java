/*
 * Carries upgrade progress from the background task to the UI. Each setter packs a row index into
 * arg1 and a value into arg2 or obj, and handleMessage writes that value into the row's
 * UpgradeAccountState and redraws the list. Messages are applied in the order sent, on the looper
 * of the thread that created this handler.
 */
package com.ixrotix.app.email.activity;

import android.os.Handler;
import android.os.Message;

class UpgradeProgressHandler extends Handler {
    final UpgradeAccounts activity;

    static final int MESSAGE_SET_MAX = 1;

    static final int MESSAGE_SET_PROGRESS = 2;

    static final int MESSAGE_ADD_PROGRESS = 3;

    static final int MESSAGE_SET_ERROR = 4;

    UpgradeProgressHandler(UpgradeAccounts upgradeAccounts) {
        super();
        activity = upgradeAccounts;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_SET_MAX:
                activity.accountStates[msg.arg1].max = msg.arg2;
                // invalidateViews makes the list rebind each visible row, so the adapter picks up
                // the new value.
                activity.listView.invalidateViews();
                break;
            case MESSAGE_SET_PROGRESS:
                activity.accountStates[msg.arg1].progress = msg.arg2;
                activity.listView.invalidateViews();
                break;
            case MESSAGE_ADD_PROGRESS:
                // Adds to the stored progress: for example, progress 5 with arg2 3 gives 8.
                activity.accountStates[msg.arg1].progress += msg.arg2;
                activity.listView.invalidateViews();
                break;
            case MESSAGE_SET_ERROR:
                activity.accountStates[msg.arg1].errorMessage = (String) msg.obj;
                activity.listView.invalidateViews();
                // Any error enables the proceed button, which the task's completion check reads.
                activity.proceedButton.setEnabled(true);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    public void setMax(int index, int max) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_SET_MAX;
        msg.arg1 = index;
        msg.arg2 = max;
        sendMessage(msg);
    }

    public void setProgress(int index, int progress) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_SET_PROGRESS;
        msg.arg1 = index;
        msg.arg2 = progress;
        sendMessage(msg);
    }

    public void increment(int index) {

        addProgress(index, 1);
    }

    public void addProgress(int index, int count) {

        // A zero count sends no message, since adding zero would only trigger a redraw.
        if (count != 0) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_ADD_PROGRESS;
            msg.arg1 = index;
            msg.arg2 = count;
            sendMessage(msg);
        }
    }

    public void setError(int index, String error) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_SET_ERROR;
        msg.arg1 = index;
        msg.obj = error;
        sendMessage(msg);
    }
}
