/*
 * Holds a Folder and a Mailbox together in two final fields.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.mail.Folder;
import com.ixrotix.app.email.provider.Mailbox;

class StoreProviderPair {

    final Folder store;

    final Mailbox provider;

    public StoreProviderPair(Folder folder, Mailbox mailbox) {
        store = folder;
        provider = mailbox;
    }
}
