/*
 * Serves the policies and policy_name SQLite tables through a content provider with four URI
 * patterns. Query, insert, delete, update and applyBatch each check account access first and then
 * create the database helper on first use. A query on any matched URI that passes a two-column
 * projection and selection arguments is answered as a one-row cursor. That cursor comes from a
 * static, process-wide cache keyed by the first selection argument, or from the database on a
 * cache miss. Successful inserts into policies add cache entries, successful updates clear the
 * cache, and every delete clears it. When the backup flag is on, an insert at the backup path
 * stamps a time. The first query more than three minutes later copies both tables into a backup
 * database, which is copied back whenever the policies table is found empty.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.database.sqlite.SQLiteQueryBuilder;
import ixrotix.data.AccountStatus;
import ixrotix.data.PolicyStore;
import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// This class is a ContentProvider that provides storage for policies.
public class EtpPolicyProvider extends ContentProvider {
    /**
     * Base URI of the provider. Insert results are built by appending a row id or "policy_name/"
     * plus an id to it, and every change notification also goes to it.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://ixrotix.provider.policy");

    /**
     * Query cursors register for notifications on this URI. Because notifyUriChanged always
     * notifies CONTENT_URI as well, open cursors hear about every insert, update and delete.
     */
    private static final Uri BASE_URI = CONTENT_URI;

    /**
     * Codes 0 to 3 drive the switches in query, insert, delete and update. A URI matching none of
     * them gives NO_MATCH and falls to each switch's default branch.
     */
    private static final UriMatcher URI_MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // All rows of the policies table.
        URI_MATCHER.addURI("ixrotix.provider.policy", null, 0);

        // A single row of the policies table, by _id.
        URI_MATCHER.addURI("ixrotix.provider.policy", "#", 1);

        // All rows of the policy_name table.
        URI_MATCHER.addURI("ixrotix.provider.policy", "policy_name", 2);

        // A single row of the policy_name table, by _id.
        URI_MATCHER.addURI("ixrotix.provider.policy", "policy_name/#", 3);

    }

    /**
     * Stays null until onCreate passes the access check, because a failed check returns false
     * before this is assigned.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Lets a later call retry onCreate when the first onCreate was refused. Being synchronized
     * keeps two first calls from running onCreate at once.
     */
    private synchronized void ensureCreated() {
        if (dbHelper == null) {
            onCreate();
        }
    }

    // Determines if db logging is turned on.
    private boolean debugLogging = false;

    /**
     * Maps a policy name to its value string. A key mapped to null records that the database
     * returned no row, so containsKey separates "known to be absent" from "never looked up". It is
     * static, so every provider instance in the process shares it.
     */
    static private final Map policyCache = Collections.synchronizedMap(new HashMap());
    /**
     * -1 means no backup is pending. Insert sets it to the current time at the backup path, and
     * query reads it and resets it.
     */
    private static long sLastUpdateTime = -1;

    @Override
    public boolean onCreate () {
        boolean valid = AccountStatus.isProviderAccessible(getContext());
        if (!valid) {
            return false;
        }
        dbHelper = PolicyDatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean valid = AccountStatus.isProviderAccessible(getContext());
        if (!valid) {
            return null;
        }
        ensureCreated();

        Cursor c = null;
        // Worked example: a backup requested at 1,000,000 ms is not copied by a query at
        // 1,170,000, because 1,180,000 is not less than that. A query at 1,200,000 copies it and
        // resets the time. The copy happens only when some later query runs.
        if(sLastUpdateTime > 0) {
            if(debugLogging) EtpLog.info("EtpPolicyProvider", "sLastUpdateTime: "+sLastUpdateTime);
            if(debugLogging) EtpLog.info("EtpPolicyProvider", "currentTimeMillis: "+System.currentTimeMillis());
            if ((sLastUpdateTime + 180000) < System.currentTimeMillis()) {
                // More than three minutes have passed since the backup was requested
                if(SQLiteDatabase.ENABLE_BACKUP_DB) backupDatabase(readableDatabase());
                sLastUpdateTime = -1;
            }
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 0:
                // Fast path for a name lookup. The cache key is selectionArgs[0] whatever the
                // selection string says, and the URI is not checked beyond this case.
                if(projection != null && projection.length == 2 && selectionArgs != null) {
                    String policyName = selectionArgs[0];
                    if (policyCache.containsKey(policyName)) {
                        if (debugLogging)
                            EtpLog.info("EtpPolicyProvider", "cached: " + policyName);
                        String result = (String) policyCache.get(policyName);

                        // A cached null means the name was looked up before and had no row, so
                        // null is returned without touching the database.
                        if (result == null) {

                            return null;
                        } else {

                            // The answer has the same one-row shape the miss path builds below:
                            // the literal string "null" as _id, and the cached value.
                            String[] columns = {"_id", "value"};
                            c = new MatrixCursor(columns, 1);
                            ((MatrixCursor) c).newRow().add("null").add(result);
                        }
                        return c;
                    } else {
                        if (debugLogging)
                            EtpLog.info("EtpPolicyProvider", "not cached: " + policyName);
                    }
                }

                // On a cache miss, control falls through to a normal database query with the
                // caller's selection.
                qb.setTables("policies");
                break;


            case 1:
                qb.setTables("policies");
                // The matcher's "#" pattern guarantees this segment is digits.
                qb.appendWhere("_id = " + uri.getPathSegments().get(0));
                break;

            case 2:
                qb.setTables("policy_name");
                break;

            case 3:
                qb.setTables("policy_name");
                // Segment 1 holds the id, because segment 0 is the literal "policy_name".
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;

            default:
                EtpLog.error("EtpPolicyProvider", "Invalid request: " + uri);

                return null;
        }
        // With the backup flag on, readableDatabase may first restore both tables from the backup
        // if policies is empty.
        c = qb.query(readableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);

        ContentResolver cr = getContext().getContentResolver();
        c.setNotificationUri(cr, BASE_URI);

        // Runs for any matched URI, not only code 0. The second projected column of the first row
        // is cached as the value, and a result with no rows caches null. The database cursor is
        // then closed and replaced by a one-row MatrixCursor.
        if(projection != null && projection.length == 2 && selectionArgs != null) { //consider refactoring this "magic numbers"
            String policyName = selectionArgs[0];
            String policy;
            if (c.moveToFirst()) {
                policy = c.getString(1);

                policyCache.put(policyName, policy);

            } else {
                policy = null;


                policyCache.put(policyName, null);
            }
            if (c != null) {
                c.close();
            }
            String[] columns = {"_id", "value"};
            c = new MatrixCursor(columns, 1);
            ((MatrixCursor) c).newRow().add("null").add(policy);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        String ret = null;

        // Decides by path segment count, not by URI_MATCHER. For example, "/12" gives item/policy,
        // "/policy_name" gives dir/policy_name, "/other" gives dir/policy, and "/policy_name/5"
        // gives item/policy_name. Two segments that do not start with policy_name, or three or
        // more segments, give null.
        switch (uri.getPathSegments().size()) {
            case 0:
                ret = "vnd.ixrotix.cursor.dir/policy";

                break;

            case 1:
                try {
                    // The parse only tests whether the segment is numeric, and its result is
                    // discarded.
                    Integer.parseInt(uri.getPathSegments().get(0));
                    ret = "vnd.ixrotix.cursor.item/policy";

                }
                catch (NumberFormatException e) {
                    if (uri.getPathSegments().get(0).equals("policy_name")) {
                        ret = "vnd.ixrotix.cursor.dir/policy_name";

                    } else {
                        ret = "vnd.ixrotix.cursor.dir/policy";

                    }

                }
                break;

            case 2:
                if (uri.getPathSegments().get(0).equals("policy_name")) {
                    ret = "vnd.ixrotix.cursor.dir/policy_name";
                    try {
                        Integer.parseInt(uri.getPathSegments().get(1));
                        ret = "vnd.ixrotix.cursor.item/policy_name";
                    }
                    catch (NumberFormatException e) {
                        // Not an id: keep the directory type.
                    }
                }

                break;
        }

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        boolean valid = AccountStatus.isProviderAccessible(getContext());
        if (!valid) {
            return null;
        }
        ensureCreated();
        // Only the path is compared, and it is compared before matching. No row is written and
        // null is returned. The time is stamped only when the backup flag is on.
        if(uri.getPath().equals(PolicyStore.policyBackupUri.getPath())) { //consider how to make this more secure
            // request to update the policy backup database
            if(SQLiteDatabase.ENABLE_BACKUP_DB) sLastUpdateTime = System.currentTimeMillis();
            return null;
        }
        SQLiteDatabase db = writableDatabase();

        switch (URI_MATCHER.match(uri)) {

            case 0:
                // conflict algorithm 5: replace
                long rowId = db.insertWithOnConflict("policies", null, values, 5);
                EtpLog.info("tester","inserting"+values.getAsString("name"));

                // A failed insert returns -1, so only a positive row id produces a result URI,
                // notifications and a cache entry. Conflict algorithm 5 replaces a conflicting row
                // instead of failing the insert.
                if (rowId > 0) {
                    result = Uri.withAppendedPath(CONTENT_URI, Long.toString(rowId));

                    EtpLog.info("EtpPolicyProvider", "insert " + uri + " succeeded");
                    notifyUriChanged(result);

                    // Later fast-path queries for this name are served the inserted value without
                    // reading the database.
                    policyCache.put(values.getAsString("name"), (String) values.getAsString("value"));

                }

                break;

            case 2: // policy_name table
                rowId = db.insert("policy_name", "policy_name", values);
                if (rowId > 0) {
                    result = Uri.withAppendedPath(CONTENT_URI,
                            "policy_name/" + rowId);

                    EtpLog.info("EtpPolicyProvider", "insert " + uri + " succeeded");
                    notifyUriChanged(result);
                }

                break;

            // Item URIs (codes 1 and 3) also end here, so inserting at an id URI returns null.
            default:
                EtpLog.error("EtpPolicyProvider", "Invalid request: " + uri);

                break;
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean valid = AccountStatus.isProviderAccessible(getContext());
        if (!valid) {
            return 0;
        }

        ensureCreated();
        // The cache is cleared before the URI is matched, so it is emptied even when nothing is
        // deleted or an unknown URI throws.
        policyCache.clear();

        int match = URI_MATCHER.match(uri);

        // The helper is used directly here, so delete does not run the restore-if-empty check that
        // writableDatabase runs.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (match) {
            case 0:
                count = db.delete("policies", selection, selectionArgs);
                // The backup loses the same rows, so an emptied table is not refilled with them.
                if(SQLiteDatabase.ENABLE_BACKUP_DB) openWritableDatabase(getContext()).delete("policies", selection, selectionArgs);

                break;

            case 1:
                try {
                    String sid = uri.getPathSegments().get(0);

                    // "#" accepts any run of digits, so an id such as 3000000000 overflows
                    // Integer.parseInt and is reported as an IllegalArgumentException.
                    count = db.delete("policies", "_id = " + Integer.parseInt(sid), null);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Bad message id: " +
                            uri.getPathSegments().get(0));
                }

                break;

            case 2:
                count = db.delete("policy_name", selection, selectionArgs);

                break;

            case 3:
                try {
                    String sid = uri.getPathSegments().get(1);

                    count = db.delete("policy_name", "_id = " + Integer.parseInt(sid), null);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException("Bad message id: " +
                            uri.getPathSegments().get(1));
                }

                break;

            default:
                // Unlike query and insert, which log the error and return null, delete throws for
                // an unknown URI.
                throw new IllegalArgumentException("Unknown URL");
        }

        // Observers are notified only when rows were actually removed.
        if (count > 0) {
            notifyUriChanged(uri);
        }

        return count;
    }

    /**
     * Notifies the specific URI and the base URI. With a null observer, every registered observer
     * is told.
     */
    private void notifyUriChanged(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();

        cr.notifyChange(uri, null);
        cr.notifyChange(CONTENT_URI, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                                         String[] selectionArgs) {
        int count = 0;

        boolean valid = AccountStatus.isProviderAccessible(getContext());
        if (!valid) {
            return 0;
        }

        ensureCreated();

        SQLiteDatabase db = writableDatabase();

        String table = null;
        String extraSelection = null;

        switch(URI_MATCHER.match(uri)) {
            case 0:
                table = "policies";
                break;

            case 1:
                // The matcher guarantees the id segment is digits, and the id is ANDed with the
                // caller's selection below.
                extraSelection = "_id = " + uri.getPathSegments().get(0);
                table = "policies";
                break;

            case 2:
                table = "policy_name";
                break;

            case 3:
                extraSelection = "_id = " + uri.getPathSegments().get(1);
                table = "policy_name";
                break;

            default:
                // Unlike query and insert, which log the error and return null, update throws for
                // an unknown URI.
                throw new UnsupportedOperationException("URI " + uri + " not supported");
        }

        // For code 0 or 2 with no caller selection, this yields null, which updates every row in
        // the table.
        selection = combineSelection(selection, extraSelection);

        count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            EtpLog.info("EtpPolicyProvider", "update " + uri + " succeeded");
            notifyUriChanged(uri);
        }
        // When rows changed, the cache is emptied, and the entry keyed by the "name" value is
        // written only for a policies update that carries both name and value.
        String policyName = values.getAsString("value");
        if (count > 0) {
            policyCache.clear();
            if ("policies".equals(table) && values.containsKey("name") && values.containsKey("value")) {
                policyCache.put(values.getAsString("name"), policyName);
            }
        }
        return count;
    }

    /**
     * When the backup flag is on, each call first runs a full query on policies, and restores both
     * tables if it has no rows.
     */
    private SQLiteDatabase readableDatabase() {
        if(SQLiteDatabase.ENABLE_BACKUP_DB) restoreIfEmpty();
        return dbHelper.getReadableDatabase();
    }

    private SQLiteDatabase writableDatabase() {
        if(SQLiteDatabase.ENABLE_BACKUP_DB) restoreIfEmpty();
        return dbHelper.getWritableDatabase();
    }

    /**
     * Used as the copy target when backing up, as the copy source when restoring, and to mirror
     * policies deletes.
     */
    private static SQLiteDatabase openWritableDatabase(Context context){
        return PolicyDatabaseHelper.getBackupInstance(context).getWritableDatabase();
    }

    /**
     * The live tables overwrite the backup's rows.
     */
    private void backupDatabase(SQLiteDatabase db){
        EtpLog.info("EtpPolicyProvider", "backupDatabase");

        SQLiteDatabase backupDb = openWritableDatabase(getContext());
        copyDatabase(db, backupDb);
    }

    /**
     * The backup's rows overwrite the live tables.
     */
    private void restoreDatabase(SQLiteDatabase db){
        EtpLog.info("EtpPolicyProvider", "restoreDatabase");

        SQLiteDatabase backupDb = openWritableDatabase(getContext());
        copyDatabase(backupDb, db);
    }

    /**
     * On a fresh cursor, moveToNext returning false means zero rows. If the backup is empty too,
     * the copy leaves policies empty, so the check and copy repeat on every later access.
     */
    private void restoreIfEmpty(){
        Cursor cursor = dbHelper.getReadableDatabase().query("policies", null, null, null, null, null, null);
        try {
            if(cursor != null && !cursor.moveToNext()) {
                restoreDatabase(dbHelper.getWritableDatabase());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * The destination's policies rows are deleted first, so the copy replaces them. The
     * policy_name rows are likewise deleted before copying. _id is
     * not copied, so rows get new ids.
     */
    private void copyDatabase(SQLiteDatabase fromDatabase, SQLiteDatabase toDatabase){
        toDatabase.delete("policies", null, null);
        // The getString indices 0 and 1 below follow the order of this projection.
        Cursor cursor = fromDatabase.query("policies", new String[]{"name", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("name", cursor.getString(0));
                values.put("value", cursor.getString(1));
                toDatabase.insert("policies", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        toDatabase.delete("policy_name", null, null);
        // The getString indices 0 to 3 below follow this projection order, so every column is
        // copied as a string.
        cursor = fromDatabase.query("policy_name", new String[]{"company_name", "time_created", "time_implemented", "name"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("company_name", cursor.getString(0));
                values.put("time_created", cursor.getString(1));
                values.put("time_implemented", cursor.getString(2));
                values.put("name", cursor.getString(3));
                toDatabase.insert("policy_name", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Worked example: "name = ?" and "_id = 7" give "(name = ?) AND (_id = 7)". An empty selection
     * returns extraSelection unchanged, and an empty extraSelection returns the selection.
     */
    private static String combineSelection(String selection, String extraSelection) {
        if (!TextUtils.isEmpty(selection)) {
            if (TextUtils.isEmpty(extraSelection)) {
                extraSelection = selection;
            }
            else {
                extraSelection = "(" + selection + ") AND (" + extraSelection + ")";
            }
        }

        return extraSelection;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList operations)
            throws OperationApplicationException {
        // Batches use a separate access check from the single-operation methods, and a refused
        // batch returns null.
        boolean valid = AccountStatus.isBatchAccessible(getContext());
        if (!valid) {
            return null;
        }
        ensureCreated();

        SQLiteDatabase db = writableDatabase();

        // Each operation calls back into insert, update or delete on the same helper, so their
        // writes commit together only if every operation returns. An exception skips
        // setTransactionSuccessful, and endTransaction then ends the transaction without marking
        // it successful.
        db.beginTransaction();
        try {
            ContentProviderResult[] results =
                    super.applyBatch(operations);
            db.setTransactionSuccessful();

            return results;
        }
        finally {
            db.endTransaction();
        }
    }
}
