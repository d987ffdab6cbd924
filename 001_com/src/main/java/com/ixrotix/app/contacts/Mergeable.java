package com.ixrotix.app.contacts;

/**
 * An entry that EntryDeduplicator can fold into an equal one.
 */
interface Mergeable<T> {

    /** True when other stands for the same entry; called on the entry that is kept. */
    boolean matches(T other);

    /** True when other carries the same number. */
    boolean sameNumber(T other);
}
