package com.ixrotix.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test set-up: the core's key provider (content://ixrotix.provider.key) of an unlocked, not yet
 * activated workspace, so that the settings and policy stores open.
 */
public class UnlockedKeyProvider extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(UnlockedKeyProvider.class, "ixrotix.provider.key");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"return"});
        cursor.addRow(new String[]{"activated".equals(selection) ? "false" : "8d969eef6ecad3c29a3a629280e686cf"});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
