/*
 * Opens the body database at schema version 7 and hands creation and upgrades to EmailProvider's
 * static createBodyDatabase and upgradeBodyDatabase; onOpen adds no setup of its own.
 */
package com.ixrotix.app.email.provider;

import android.content.Context;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.EtpLog;

class ProviderDatabaseHelper extends SQLiteOpenHelper
{
    final EmailProvider provider;

    ProviderDatabaseHelper(EmailProvider provider, Context context, String name)
    {
        super(context, name, null, 7);
        this.provider = provider;
    }

    /**
     * Creates the body database.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        EtpLog.debug("EmailProvider", "Creating EmailProviderBody database");
        EmailProvider.createBodyDatabase(db);
    }

    /**
     * Handles upgrading the database from an older version to a newer one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both versions are passed through unchanged, so every migration step lives in
        // upgradeBodyDatabase.
        EmailProvider.upgradeBodyDatabase(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {}
}
