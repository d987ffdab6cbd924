/*
 * Receives list events on behalf of a ContactsListActivity and keeps a reference to it. The
 * empty-list event is accepted and then ignored.
 */
package com.ixrotix.app.contacts;

import com.ixrotix.app.contacts.ui.ListEventCallback;

class ContactsActivityCallback implements ListEventCallback {

    final ContactsListActivity activity;

    ContactsActivityCallback(final ContactsListActivity contz){
        this.activity = contz;
    }

    @Override
    public void onEmpty() {

    }
}
