/*
 * Exposes the pending_notifications table as a content provider, with rows addressed by URI paths
 * of the form package or package/id. Each operation first checks AccountStatus.isReady and, when
 * it is not ready, returns 0 or null without touching the database. Otherwise it calls
 * initDatabase, which builds the helper lazily because onCreate skips that step while the account
 * is not ready. Inserts stamp a modified time and notify observers, and query cursors watch their
 * URI.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import ixrotix.data.AccountStatus;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteQueryBuilder;
import ixrotix.util.EtpLog;

import java.util.HashMap;
import java.util.List;

public class NotificationProvider extends ContentProvider {

    private NotificationDatabaseHelper dbHelper;
    /**
     * Every entry maps a column name to the same name; the map is handed to the query builder in
     * query.
     */
    private static HashMap projectionMap = new HashMap();

    static {
        projectionMap.put("_id", "_id");

        projectionMap.put("app_package", "app_package");
        projectionMap.put("app_id", "app_id");
        projectionMap.put("app_tag", "app_tag");

        projectionMap.put("app_content_title", "app_content_title");
        projectionMap.put("app_content_text", "app_content_text");
        projectionMap.put("app_content_intent", "app_content_intent");

        projectionMap.put("app_flags", "app_flags");
        projectionMap.put("app_icon", "app_icon");
        projectionMap.put("app_defaults", "app_defaults");
        projectionMap.put("app_sound", "app_sound");

        projectionMap.put("app_ticker_text", "app_ticker_text");
        projectionMap.put("app_when", "app_when");

        //modified time records when the notification posted
        projectionMap.put("modified", "modified");
        //pending intent to execute when notification is cleared
        projectionMap.put("app_delete_intent", "app_delete_intent");
    }

    public NotificationProvider() {
    }

    /**
     * Synchronized so that two threads finding dbHelper null cannot both build a helper; onCreate
     * still leaves it null while the account is not ready.
     */
    private synchronized void initDatabase() {
        if(dbHelper == null){
            onCreate();
        }
    }

    @Override
    public boolean onCreate() {
        if (!AccountStatus.isReady(getContext())) return false;
        dbHelper = new NotificationDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!AccountStatus.isReady(getContext())) return 0;
        initDatabase();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        List<String> pathSegments = uri.getPathSegments();
        // With two or more segments, e.g. /a.b/7, whereArgs {"a.b", "7"} are bound into
        // ((app_package = ?) AND (app_id = ?)) and the caller's selection and selectionArgs are
        // ignored; segments past the second are unused.
        if (pathSegments.size() >= 2){
            String pkg = pathSegments.get(0);
            String id = pathSegments.get(1);
            String whereClause = ("(");
            String[] whereArgs = new String[2];
            whereArgs[0] = pkg;
            whereArgs[1] = id;
            //equals query parameter
            whereClause += "(app_package = ?)";
            whereClause += " AND ";
            whereClause += "(app_id = ?)";
            whereClause += ")";
            return db.delete(NotificationDatabaseHelper.PENDING_NOTIFICATIONS, whereClause, whereArgs);
        }else {
            // With fewer than two segments, the caller's selection applies to the whole table.
            return db.delete(NotificationDatabaseHelper.PENDING_NOTIFICATIONS,selection, selectionArgs);
        }

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (!AccountStatus.isReady(getContext())) return null;
        initDatabase();
        EtpLog.info("NotificationProvider", "Writing pending notification now");

        // values is the caller's own ContentValues, not a copy, so the caller's object also gains
        // the modified time in milliseconds.
        ContentValues values = initialValues;
        values.put("modified", System.currentTimeMillis());
        dbHelper.getWritableDatabase().insert(NotificationDatabaseHelper.PENDING_NOTIFICATIONS, "dummy", values);
        // Observers of the insert URI are told after the row is written; query registers its
        // cursors on their URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!AccountStatus.isReady(getContext())) return null;
        initDatabase();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(NotificationDatabaseHelper.PENDING_NOTIFICATIONS);
        qb.setProjectionMap(projectionMap);
        List<String> pathSegments = uri.getPathSegments();
        // Path segments narrow the rows: /a.b appends (app_package = 'a.b') and /a.b/7 adds AND
        // (app_id = '7'), both escaped by sqlEscapeString; an empty path appends nothing.
        if (pathSegments.size() >= 1){
            String pkg = pathSegments.get(0);
            //append package name query parameter
            qb.appendWhere("(app_package = " + DatabaseUtils.sqlEscapeString(pkg) + ")");
        }
        if (pathSegments.size() >= 2){
            String id = pathSegments.get(1);
            //append id query parameter
            qb.appendWhere(" AND ");
            qb.appendWhere("(app_id = " + DatabaseUtils.sqlEscapeString(id) + ")");
        }

        Cursor c = qb.query(
            db, projection, selection, selectionArgs, null, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!AccountStatus.isReady(getContext())) return 0;
        initDatabase();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The first path segment is taken as the row's _id, so the URI needs at least one segment;
        // selection and selectionArgs are not used.
        int count = db.update(
                NotificationDatabaseHelper.PENDING_NOTIFICATIONS,
                values, "(_id = ?)", new String[]{uri.getPathSegments().get(0)});
        return count;
    }
}
