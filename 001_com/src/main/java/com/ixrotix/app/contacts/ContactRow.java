package com.ixrotix.app.contacts;

/**
 * The contact shown in one row of the contacts list: its id (local rows) and display name.
 */
final class ContactRow {

    long id;
    String displayName;
    /** True for a row of the global address list rather than of the business contacts. */
    boolean gal;
}
