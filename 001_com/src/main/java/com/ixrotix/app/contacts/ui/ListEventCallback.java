package com.ixrotix.app.contacts.ui;

/**
 * Told by a list screen about events of its list.
 */
public interface ListEventCallback {

    /** The list finished loading with no rows. */
    void onEmpty();
}
