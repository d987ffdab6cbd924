package com.ixrotix.service;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ixrotix.app.contacts.ContactsTestSupport;

import org.robolectric.Robolectric;

/**
 * Test set-up: the core's key provider (content://ixrotix.provider.key) of an unlocked, not yet
 * activated workspace, so that the settings and policy stores open: as ContactsTestSupport's, but
 * "activated" and "etp_mode" are false.
 */
public class UnlockedKeyProvider extends ContactsTestSupport.KeyProvider {

    public static void install() {
        Robolectric.setupContentProvider(UnlockedKeyProvider.class, "ixrotix.provider.key");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!"activated".equals(selection) && !"etp_mode".equals(selection)) {
            return super.query(uri, projection, selection, args, order);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"return"});
        cursor.addRow(new String[]{"false"});
        return cursor;
    }
}
