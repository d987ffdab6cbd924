/*
 * Exposes four status tables (call log, transmitted call log, network state and SMS log) under one
 * authority. Each URI code carries its table index in bits 8 and up, so code >> 8 selects both the
 * table name and that table's notification URI. Every operation requires a database key from
 * AccountStatus and opens the helper lazily through ensureDatabase. Row URIs add an _id condition,
 * and the SMS inbox and sent URIs add fixed sms_type and role_type conditions. Changes are
 * announced on the request URI and on the table's own URI, which returned cursors also watch.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import ixrotix.data.AccountStatus;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.database.sqlite.SQLiteQueryBuilder;
import ixrotix.util.EtpLog;

public class EtpStatusProvider extends ContentProvider {
        // CONTENT_URI is the base URI of the provider
        public final static Uri CONTENT_URI =
                   Uri.parse("content://ixrotix.provider.status");
        
        private final static Uri baseUri = CONTENT_URI;

        private final static UriMatcher uriMatcher;
        
        /**
         * Stays null until onCreate finds a database key; ensureDatabase retries it.
         */
        private SQLiteOpenHelper dbHelper;

               
        // provider table definitions
        // _______________________________
        private static final String[] tableNames;
        /**
         * Per-table URIs under their own authorities, so an observer can follow a single table;
         * query cursors watch them and writes signal them.
         */
        private static final Uri[] tableUris;
        
        /**
         * Table codes are multiples of 256, so shifting right by 8 gives array index 0 to 3; for
         * example, 768 >> 8 = 3 selects status_smslog.
         */
        private static final int TABLE_CALL_LOG = 0;
        private static final int TABLE_CALL_LOG_TX = 256;
        private static final int TABLE_NETWORK_STATE = 512;
        private static final int TABLE_SMS_LOG = 768;
        
        static {
                tableNames = new String[4];
                tableNames[TABLE_CALL_LOG >> 8] = "status_calllog";
                tableNames[TABLE_CALL_LOG_TX >> 8] = "status_calllog_tx";
                tableNames[TABLE_NETWORK_STATE >> 8] = "status_network";
                tableNames[TABLE_SMS_LOG >> 8] = "status_smslog";
                
                tableUris = new Uri[4];
                tableUris[TABLE_CALL_LOG >> 8] = Uri.parse("content://ixrotix.provider.statuscalllog");
                tableUris[TABLE_CALL_LOG_TX >> 8] = Uri.parse("content://ixrotix.provider.statuscalllog_tx");
                tableUris[TABLE_NETWORK_STATE >> 8] = Uri.parse("content://ixrotix.provider.statusnetwork");
                tableUris[TABLE_SMS_LOG >> 8] = Uri.parse("content://ixrotix.provider.statussmslog");
        }
        
        // URI inds
        // _______________________________
        private static final int ALL_MESSAGES = 0;
        /**
         * The low byte tells row and filter kinds apart while the high bits keep the table: 769
         * (one SMS row) and 772 (browser inbox) both give 3 after >> 8. UriMatcher.NO_MATCH (-1)
         * shifts to -1, which no table uses.
         */
        private static final int ONE_MESSAGE = 1;
        private static final int ALL_MESSAGES_TX = 256;
        private static final int ONE_MESSAGE_TX = 257;
        private static final int ALL_NETWORK_STATES = 512;
        private static final int ONE_NETWORK_STATE = 513;
        private static final int ALL_SMS_LOGS = 768;
        private static final int ONE_SMS_LOG = 769;
        private static final int INBOX_SMS_LOGS = 770;
        private static final int INBOX_PHONE_SMS_LOGS = 771;
        private static final int INBOX_BROWSER_SMS_LOGS = 772;
        private static final int OUTBOX_SMS_LOGS = 773;
        private static final int OUTBOX_PHONE_SMS_LOGS = 774;
        private static final int OUTBOX_BROWSER_SMS_LOGS = 775;
        
        /**
         * Synchronized so that two first calls cannot both run onCreate.
         */
        private synchronized void ensureDatabase() {
            if (dbHelper == null)
                onCreate();
        }
        
        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
            int count = 0;
        	
			if (!AccountStatus.hasDatabaseKey(getContext())) return count;
            ensureDatabase();
                
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                int match = uriMatcher.match(uri);
				int tableInd = match >> 8;

                switch (match) {
                case ALL_MESSAGES:
                case ALL_MESSAGES_TX:
                case ALL_NETWORK_STATES:
                case ALL_SMS_LOGS:
                        count = db.delete(tableNames[tableInd], where, whereArgs);
                        break;
                case ONE_MESSAGE:
                case ONE_MESSAGE_TX:
                case ONE_NETWORK_STATE:
                case ONE_SMS_LOG:
                        // The try also wraps the delete, so any failure there, not only a bad id,
                        // surfaces as IllegalArgumentException.
                        try {
                                String segment = uri.getPathSegments().get(1);
                                int messageId = Integer.parseInt(segment);
                                count = db.delete(tableNames[tableInd],
                                                        combineSelection("_id = " + messageId, where), whereArgs);
                        } catch (Exception e) {
                                throw new IllegalArgumentException("Bad message id:" +
                                                        uri.getPathSegments().get(1));
                        }
                        break;
                default:
                        throw new IllegalArgumentException("Unknown URL");
                }
                if (count > 0) {
                        notifyChanged(uri);
                }
                return count;
        }
        
        /**
         * Matches the URI again to find its table; it is only called after a matched write, where
         * the index is 0 to 3.
         */
        private void notifyChanged(Uri uri) {
                ContentResolver resolver = getContext().getContentResolver();
                resolver.notifyChange(uri, null);
                resolver.notifyChange(tableUris[uriMatcher.match(uri) >> 8], null);
        }
        
        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }


        @Override
        public int bulkInsert(Uri uri, ContentValues[] values) {
            int count = 0;
			if (!AccountStatus.hasDatabaseKey(getContext()))
                return count;
            
            ensureDatabase();
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
                
            int match = uriMatcher.match(uri);
            int tableInd = match >> 8;
            
            // Use a transaction when inserting multiple rows.
            db.beginTransaction();
            try {
                    count = values.length;
                    for (int i = 0; i < count; i++) {
                        switch (match) {
                        case ALL_MESSAGES:
                        case ALL_MESSAGES_TX:
                        case ALL_NETWORK_STATES:
                        case ALL_SMS_LOGS:
                            db.insert(tableNames[tableInd], "", values[i]);
                            break;
                        default:
                            EtpLog.error("EtpStatusProvider", "Invalid request: " + uri);
                        }
                    }
                    db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(uri, null);   
            // tableInd is -1 for an unmatched URI, which has no table URI to signal.
            if (tableInd >= 0) resolver.notifyChange(tableUris[tableInd], null);
            
            return count;
        }

        @Override
        public Uri insert(Uri uri, ContentValues initialValues) {
            Uri insertedUri = null;

            if (!AccountStatus.hasDatabaseKey(getContext())) {
                EtpLog.debug("EtpStatusProvider", "***************************");
       	        EtpLog.debug("EtpStatusProvider", "**database key is null!!!**");
       	        EtpLog.debug("EtpStatusProvider", "***************************");
                return insertedUri;
       	     }
            
            ensureDatabase();
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
                
            int match = uriMatcher.match(uri);
            int tableInd = match >> 8;
            
            switch (match) {
            case ALL_MESSAGES:
            case ALL_MESSAGES_TX:
            case ALL_NETWORK_STATES:
            case ALL_SMS_LOGS:
                long rowId = db.insert(tableNames[tableInd], "", initialValues);
                if (rowId > 0) {
                        insertedUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                        notifyChanged(uri);
                }
                break;
            default:
                EtpLog.error("EtpStatusProvider", "Invalid request: " + uri);
            }
            
            return insertedUri;
        }

        @Override
        public boolean onCreate() {
        	if (!AccountStatus.hasDatabaseKey(getContext()))
                return false;
            dbHelper = StatusDatabaseHelper.getInstance(getContext());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            
            Cursor ret = null;

            if (!AccountStatus.hasDatabaseKey(getContext())) 
                return ret;
            
            ensureDatabase();
            
            // Generate the body of the query
            //
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                
            int match = uriMatcher.match(uri);
            int tableInd = match >> 8;
            
            switch (match) {
            case ALL_MESSAGES:
            case ALL_MESSAGES_TX:
            case ALL_NETWORK_STATES:
            case ALL_SMS_LOGS:
                qb.setTables(tableNames[tableInd]);
                break;
            case ONE_MESSAGE:
            case ONE_MESSAGE_TX:
            case ONE_NETWORK_STATE:
            case ONE_SMS_LOG:
                qb.setTables(tableNames[tableInd]);
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case INBOX_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		// Example: selection "address = ?" becomes "(address = ?) AND (sms_type= 1)".
            		selection = combineSelection(selection, "sms_type= 1");
            		break;
            case INBOX_PHONE_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		selection = combineSelection(selection, "sms_type = 1 AND role_type = 2");
            		break;
            case INBOX_BROWSER_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		selection = combineSelection(selection, "sms_type = 1 AND role_type = 1");
            		break;
            case OUTBOX_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		selection = combineSelection(selection, "sms_type= 2");
            		break;
            case OUTBOX_PHONE_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		selection = combineSelection(selection, "sms_type = 2 AND role_type = 2");
            		break;
            case OUTBOX_BROWSER_SMS_LOGS:
            		qb.setTables(tableNames[tableInd]);
            		selection = combineSelection(selection, "sms_type = 2 AND role_type = 1");
            		break;
           default:
                EtpLog.error("EtpStatusProvider", "Invalid request: " + uri);
                return ret;
            }

            ret = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

            ret.setNotificationUri(getContext().getContentResolver(), tableUris[tableInd]);

            return ret;
        }
        
        /**
         * Example: ("x=1", "y=2") gives "(x=1) AND (y=2)", with each part in parentheses. If
         * either part is empty, the other is returned unchanged.
         */
        private static String combineSelection(String s1, String s2) {
            String selection = s2;
            
            if (!TextUtils.isEmpty(s1)) {
                if (TextUtils.isEmpty(s2))
                    selection = s1;
                else
                    selection = "(" + s1 + ") AND (" + s2 + ")";
            }
            
            return selection;
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
            int count = 0;

            if (!AccountStatus.hasDatabaseKey(getContext())) 
                return count;
            
            ensureDatabase();
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
                
            int match = uriMatcher.match(uri);
            int tableInd = match >> 8;
            String extraWhere = null;
            
            switch (uriMatcher.match(uri)) {
            case ALL_MESSAGES:
            case ALL_MESSAGES_TX:
            case ALL_NETWORK_STATES:
            case ALL_SMS_LOGS:
                break;
            case ONE_SMS_LOG:
            case ONE_MESSAGE:
            case ONE_MESSAGE_TX:
            case ONE_NETWORK_STATE:
                extraWhere = "_id = " + uri.getPathSegments().get(1);
                break;
            default:
                // URI is not supported
                throw new UnsupportedOperationException("URI " + uri + " not supported");
            }
            
            where = combineSelection(extraWhere, where);
            count = db.update(tableNames[tableInd], values, where, whereArgs);

            if (count > 0) {
                    notifyChanged(uri);
            }

            return count;
        }
        
        
        // status provider
        // _____________________________________________________________
        static {
                // Each table has a whole-table path and a numeric row path, and smslog adds inbox
                // and sent paths with /p and /b variants. Literal segments such as inbox never
                // match "#", so they are not taken for row ids.
                uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                uriMatcher.addURI("ixrotix.provider.status", "calllog", ALL_MESSAGES);
                uriMatcher.addURI("ixrotix.provider.status", "calllog/#", ONE_MESSAGE);
                uriMatcher.addURI("ixrotix.provider.status", "calllog_tx", ALL_MESSAGES_TX);
                uriMatcher.addURI("ixrotix.provider.status", "calllog_tx/#", ONE_MESSAGE_TX);
                uriMatcher.addURI("ixrotix.provider.status", "network", ALL_NETWORK_STATES);
                uriMatcher.addURI("ixrotix.provider.status", "network/#", ONE_NETWORK_STATE);
                uriMatcher.addURI("ixrotix.provider.status", "smslog", ALL_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/#", ONE_SMS_LOG);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/inbox", INBOX_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/inbox/p", INBOX_PHONE_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/inbox/b", INBOX_BROWSER_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/sent", OUTBOX_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/sent/p", OUTBOX_PHONE_SMS_LOGS);
                uriMatcher.addURI("ixrotix.provider.status", "smslog/sent/b",  OUTBOX_BROWSER_SMS_LOGS);
        }
        
		
}
