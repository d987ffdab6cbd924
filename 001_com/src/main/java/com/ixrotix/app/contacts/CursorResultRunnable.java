/*
 * On the UI thread, appends the rows of a global address list result to the host's result
 * MatrixCursor, records the row and total counts, and refreshes the activity's adapter. A null
 * result is logged and only triggers a refresh. Nothing is copied once the shared results cursor
 * is closed. The source cursor is closed in every case where it is not null.
 */
package com.ixrotix.app.contacts;

import android.database.Cursor;
import android.database.MatrixCursor;

import ixrotix.util.EtpLog;

class CursorResultRunnable implements Runnable {

    final ContactsQueryRunnable runnable;
    final Cursor cursor;

    CursorResultRunnable(final ContactsQueryRunnable contactsQueryRunnable, final Cursor cursor){
        this.runnable = contactsQueryRunnable;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        if (!runnable.results.isClosed()) {
            if (cursor == null) {
                EtpLog.error("ContactsListActivity", "drop empty result");
                runnable.query.activity.adapter.notifyDataSetChanged();
            }
            else {
                // Rewinding to -1 makes the first moveToNext land on row 0, whatever position the
                // query left the cursor at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Each source row becomes one new row in GalProvider.projection order: column
                    // 0 as a Long, columns 1 to 12 as strings.
                    MatrixCursor.RowBuilder mxcur = runnable.query.resultCursor.newRow();
                    mxcur.add(Long.valueOf(cursor.getLong(0)));
                    mxcur.add(cursor.getString(1));
                    mxcur.add(cursor.getString(2));
                    mxcur.add(cursor.getString(3));
                    mxcur.add(cursor.getString(4));
                    mxcur.add(cursor.getString(5));
                    mxcur.add(cursor.getString(6));
                    mxcur.add(cursor.getString(7));
                    mxcur.add(cursor.getString(8));
                    mxcur.add(cursor.getString(9));
                    mxcur.add(cursor.getString(10));
                    mxcur.add(cursor.getString(11));
                    mxcur.add(cursor.getString(12));
                }

                // The total is read from the provider's TOTAL_RESULTS extra only when rows came
                // back. With zero rows it is set to 0 and the extras are not read.
                runnable.query.resultCount = cursor.getCount();
                if (runnable.query.resultCount>0) {
                    runnable.query.totalResults = cursor.getExtras().getInt("com.ixrotix.app.exchange.provider.TOTAL_RESULTS");
                }
                else {
                    runnable.query.totalResults = 0;
                }

                runnable.query.activity.adapter.notifyDataSetChanged();
            }
        }
        // Closing sits outside the closed check, so the source cursor is released whether or not
        // its rows were copied.
        if (cursor != null) {
            cursor.close();
        }
    }
}
