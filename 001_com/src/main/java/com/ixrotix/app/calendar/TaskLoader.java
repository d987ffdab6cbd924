package com.ixrotix.app.calendar;

import android.database.Cursor;
import android.os.AsyncTask;

import ixrotix.data.TaskUris;

/**
 * Loads the tasks not deleted, open ones first, and hands them to the task list.
 */
class TaskLoader extends AsyncTask<Void, Void, Cursor> {
    private final TaskActivity activity;

    TaskLoader(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return activity.getContentResolver().query(TaskUris.CONTENT_URI, TaskRecord.PROJECTION,
                "deleted=0", null, "complete, dueDate, _id");
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (activity.isFinishing()) {
            if (cursor != null) cursor.close();
            return;
        }
        activity.taskAdapter.changeCursor(cursor);
    }
}
