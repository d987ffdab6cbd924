package com.ixrotix.app.calendar;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Loads the task list again when the tasks change.
 */
class TaskObserver extends ContentObserver {
    private final TaskActivity activity;

    TaskObserver(TaskActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.taskAdapter.refresh();
    }
}
