package com.ixrotix.app.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Loads the task list again on a broadcast that the tasks changed.
 */
class ChangeReceiver extends BroadcastReceiver {
    private final TaskActivity activity;

    ChangeReceiver(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.taskAdapter.refresh();
    }
}
