package com.ixrotix.app.email.activity;

import android.database.Cursor;

import java.util.Set;

/**
 * A bulk action on the selected rows of the message list: whether a row has the flag already,
 * whether the row changes when the flag is set to a value, and the change itself. The one-letter
 * methods are the names MessageListFragment calls.
 */
interface SelectionAction {
    boolean isSet(long messageId, Cursor cursor);

    boolean isChanged(long messageId, Cursor cursor, boolean flag);

    void setAll(Set<Long> messageIds, boolean flag);

    default boolean a(long messageId, Cursor cursor) {
        return isSet(messageId, cursor);
    }

    default boolean a(long messageId, Cursor cursor, boolean flag) {
        return isChanged(messageId, cursor, flag);
    }

    default void a(Set<Long> messageIds, boolean flag) {
        setAll(messageIds, flag);
    }
}
