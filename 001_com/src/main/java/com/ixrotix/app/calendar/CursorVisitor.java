package com.ixrotix.app.calendar;

import android.database.Cursor;

/**
 * An action on the selected rows of the task list: check runs for each row first, then apply,
 * told whether a check failed.
 */
interface CursorVisitor {
    boolean check(long id, Cursor cursor);

    boolean apply(long id, Cursor cursor, boolean checkFailed);
}
