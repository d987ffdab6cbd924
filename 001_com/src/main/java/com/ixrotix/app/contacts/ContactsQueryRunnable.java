/*
 * Queries the global address list with the activity's current query text and posts the result to
 * the UI thread as a CursorResultRunnable. If the shared results cursor has already been closed,
 * the new result is logged and closed instead of posted.
 */
package com.ixrotix.app.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

class ContactsQueryRunnable implements Runnable {

    final ContactsQueryHost query;
    final ContentResolver resolver;
    final ContactsMergeCursor results;

    ContactsQueryRunnable(final ContactsQueryHost host, final ContentResolver resolver, final ContactsMergeCursor results){
        this.query = host;
        this.resolver = resolver;
        this.results = results;
    }

    @Override
    public void run() {
        Uri u = GalProvider.buildGalUri(query.activity.getQueryText());
        Cursor result = resolver.query(u, GalProvider.projection, null, null, null);

        // Because isClosed is synchronized in ContactsMergeCursor, this check sees a close made on
        // another thread.
        if (results.isClosed()) {
            EtpLog.error("ContactsListActivity", "result cursor is closed");
            if (result != null) {
                result.close();
            }
        }
        else {
            query.activity.runOnUiThread(new CursorResultRunnable(this, result));
        }
    }
}
