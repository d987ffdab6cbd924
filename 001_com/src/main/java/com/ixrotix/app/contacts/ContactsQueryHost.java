package com.ixrotix.app.contacts;

import android.database.MatrixCursor;

/**
 * One global address list search of the contacts list: the rows copied from the Exchange
 * provider, how many came back and how many the server holds in all.
 */
class ContactsQueryHost {

    final ContactsListActivity activity;
    final MatrixCursor resultCursor = new MatrixCursor(GalProvider.projection);
    int resultCount;
    int totalResults;

    ContactsQueryHost(ContactsListActivity activity) {
        this.activity = activity;
    }
}
