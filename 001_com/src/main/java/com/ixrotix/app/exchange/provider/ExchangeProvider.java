package com.ixrotix.app.exchange.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.exchange.ExchangeUtils;
import com.ixrotix.app.exchange.sync.SyncWriter;
import com.ixrotix.app.exchange.sync.WbxmlDecoder;

import ixrotix.util.EtpLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The Exchange app's provider (authority com.ixrotix.app.exchange.provider): gal/ACCOUNT/START/FILTER
 * searches the global address list of the Exchange account ACCOUNT on its server (ActiveSync
 * Search, store GAL) and answers up to 20 entries from START on, in the columns of
 * com.ixrotix.app.contacts.GalProvider.projection; the extra TOTAL_RESULTS holds how many the
 * server found. Without the account, or when the search fails, it answers null.
 */
public class ExchangeProvider extends ContentProvider {

    public static final String TOTAL_RESULTS = "com.ixrotix.app.exchange.provider.TOTAL_RESULTS";

    private static final int PAGE = 20;
    private static final String[] COLUMNS = {"_id", "displayName", "emailAddress", "phoneType", "phone", "homePhone",
            "mobilePhone", "office", "title", "company", "alias", "firstName", "lastName"};
    /** ActiveSync tags (code page x 64 + token) of the GAL properties, by column. */
    private static final int[] GAL_TAGS = {0, 1029, 1039, 0, 1030, 1037, 1038, 1031, 1032, 1033, 1034, 1035, 1036};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 4 || !"gal".equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        final int start = Integer.parseInt(segments.get(2));
        try {
            EmailContent.Account account = EmailContent.Account.restoreAccountWithId(getContext(), Long.parseLong(segments.get(1)));
            if (account == null) {
                return null;
            }
            SyncWriter s = new SyncWriter();
            s.start(965).start(967).data(968, "GAL").data(969, segments.get(3))
                    .start(970).data(971, start + "-" + (start + PAGE - 1)).end().end().end().done();
            byte[] answer = new ExchangeUtils(getContext(), account).post("Search", null, s.toByteArray(),
                    "application/vnd.ms-sync.wbxml");
            final MatrixCursor cursor = new MatrixCursor(COLUMNS);
            final int[] total = new int[1];
            new WbxmlDecoder(new ByteArrayInputStream(answer)) {
                @Override
                public boolean parseResponse() throws IOException {
                    if (nextTag(0) != 965) throw new IOException("Search: no answer");
                    read(965);
                    return true;
                }

                private void read(int parent) throws IOException {
                    while (nextTag(parent) != END) {
                        switch (tag) {
                            case 972:
                                if (getValueInt() != 1) throw new IOException("Search status");
                                break;
                            case 973:
                            case 967:
                                read(tag);
                                break;
                            case 974:
                                readResult();
                                break;
                            case 976:
                                total[0] = getValueInt();
                                break;
                            default:
                                skipTag();
                        }
                    }
                }

                private void readResult() throws IOException {
                    HashMap<Integer, String> values = new HashMap<Integer, String>();
                    while (nextTag(974) != END) {
                        if (tag != 975) {
                            skipTag();
                            continue;
                        }
                        while (nextTag(975) != END) {
                            values.put(tag, getValue());
                        }
                    }
                    Object[] row = new Object[COLUMNS.length];
                    row[0] = (long) (cursor.getCount() + start);
                    for (int i = 1; i < COLUMNS.length; i++) {
                        row[i] = values.get(GAL_TAGS[i]);
                    }
                    cursor.addRow(row);
                }
            }.parseResponse();
            Bundle extras = new Bundle();
            extras.putInt(TOTAL_RESULTS, total[0]);
            cursor.setExtras(extras);
            return cursor;
        } catch (Exception e) {
            EtpLog.warnWithThrowable("ExchangeProvider", "GAL search failed", e);
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.ixrotix.cursor.dir/gal";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
