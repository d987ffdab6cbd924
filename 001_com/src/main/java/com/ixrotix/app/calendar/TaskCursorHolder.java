package com.ixrotix.app.calendar;

import android.database.Cursor;

/**
 * Holds the task list's cursor.
 */
class TaskCursorHolder {
    Cursor cursor;
}
