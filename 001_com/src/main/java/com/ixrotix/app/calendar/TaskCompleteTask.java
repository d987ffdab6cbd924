package com.ixrotix.app.calendar;

import android.database.Cursor;

/**
 * Marks the selected tasks done, or not done when all of them are done already.
 */
class TaskCompleteTask implements CursorVisitor {
    private final TaskActivity activity;
    private final long now;
    private boolean anyOpen = false;

    TaskCompleteTask(TaskActivity activity, long now) {
        this.activity = activity;
        this.now = now;
    }

    @Override
    public boolean check(long id, Cursor cursor) {
        anyOpen |= cursor.getInt(3) == 0;
        return true;
    }

    @Override
    public boolean apply(long id, Cursor cursor, boolean checkFailed) {
        TaskRecord.setCompleted(activity, id, anyOpen, now);
        return true;
    }
}
