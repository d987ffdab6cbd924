/*
 * Creates the Message_Search table from SearchResult's index-aligned PROJECTION and COLUMN_TYPES,
 * indexes it on searchKey, and adds a trigger. Before a search row is deleted, the trigger removes
 * Attachment rows whose messageKey is that row's _id and whose serverSearch is 1. recreateTable
 * drops any existing table, ignoring a failed drop, and then builds it again.
 */
package com.ixrotix.app.email.provider;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteException;

public class MessageSearchSchema {
    public static void createTable(SQLiteDatabase db) {
        final StringBuilder createString = new StringBuilder(" (");
        createString.append(buildColumnDefs(SearchResult.PROJECTION, SearchResult.COLUMN_TYPES));
        createString.append(" );");
        db.execSQL("create table Message_Search" + createString.toString());
        db.execSQL("create index if not exists Message_Search_index on Message_Search (searchKey )");
        db.execSQL("create trigger search_message_delete before delete on Message_Search begin delete from Attachment  where messageKey=old._id and serverSearch=1; end");
    }

    public static void recreateTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table if exists Message_Search");
        } catch (SQLiteException e) {
        }
        createTable(db);
    }

    public static String buildColumnDefs(String[] columnNames, String[] columnDefs) {
        assert columnNames.length == columnDefs.length;
        StringBuilder sb = new StringBuilder();
        // Pairs the two arrays by index and joins the pairs with " , ". For example, names {a, b}
        // and types {text, integer} give "a text , b integer".
        for (int i = 0; i < columnNames.length; i++) {
            if (i != 0) {
                sb.append(" , ");
            }
            sb.append(columnNames[i] + " " + columnDefs[i]);
        }
        return sb.toString();
    }
}
