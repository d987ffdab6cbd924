/*
 * Imports one calendar invitation on a background thread. run reads iCalendar bytes from memory or
 * from a content uri, and IcsLibraryLoader fills the event values and the attendee list. run then
 * finds the calendar owned by the first account of the fixed account type and hands everything to
 * saveEvent, which either finds an event with the same sync id or inserts a new invitation and its
 * attendees. Afterwards run opens the event info screen for whichever id was set and reports
 * success or failure through FileViewer.handler. The cursors are fields so the finally block can
 * close them however run exits.
 */
package ixrotix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ixrotix.data.AttendeeUris;
import ixrotix.data.CalendarUris;
import ixrotix.data.EventUris;
import ixrotix.icsloader.IcsLibraryLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

class IcsParseTask extends Thread {

    private static final String TAG = "ParseICSTask";

    private ContentResolver cr;
    private Context context;
    /**
     * Set in run from findCalendarId and read by saveEvent for both the lookup and the insert; -1
     * means no calendar was found.
     */
    private long calendarId = -1;
    
    private static final String[] ID_PROJECTION = new String[] {
        "_id", // 0
    };

    private Uri uri;
    private byte[] data;
    
    /**
     * Only column 0, the _id, is read from cursors queried with this projection.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
        "_id",
        "title",
        "rrule",
        "allDay",
        "calendar_id",
        "dtstart",
        "_sync_id",
        "eventTimezone",
        "description",
        "eventLocation",
        "hasAlarm",
        "access_level",
        "color",
        "hasAttendeeData",
        "guestsCanModify",
        "guestsCanInviteOthers",
        "organizer",
    };

    /**
     * saveEvent sets at most one of these ids. A match in the events table goes to
     * existingEventId; a match in the invitations table or a fresh insert goes to insertedEventId.
     */
    private long existingEventId = -1;
    private long insertedEventId = -1;
    private Cursor eventCursor;
    private Cursor insertedCursor;

    public IcsParseTask(Context context, Uri uri) {
        this.cr = context.getContentResolver();
        this.context = context;
        this.uri = uri;
        this.data = null;
    }
    
    public IcsParseTask(Context context, byte[] data) {
        this.data = data;
        this.cr = context.getContentResolver();
        this.context = context;
        this.uri = null;
    }

    public void run() {
        boolean fromMessageView = false;
        InputStream is = null;

        try {
            // Read the raw data if given, otherwise open the uri
            if (uri == null || (data != null && data.length != 0) ) {
                is = new ByteArrayInputStream(data);
                // Non-empty bytes win even when a uri was also given; the flag marks the byte
                // source and is passed on to the viewer.
                fromMessageView = true;
            }
            else {
                is = cr.openInputStream(uri);
            }
            IcsLibraryLoader loader = new IcsLibraryLoader(context);
            String syncId;

            BufferedInputStream bis = new BufferedInputStream(is);
            ContentValues eventCVs = new ContentValues();
            ArrayList<ContentValues> attendeesCVsArray = new ArrayList<ContentValues>();

            AccountManager am = AccountManager.get(context);
            // Only the first account of this type is used, both here as the parser's account name
            // and again in findCalendarId.
            Account[] accounts = am.getAccountsByType("com.ixrotix.app.exchange");
            if (accounts != null && accounts.length > 0) {
                syncId = loader.parse(bis, eventCVs, attendeesCVsArray, accounts[0].name);
                // The loader reports a parse failure as an empty UID.
                if (syncId.length() == 0) throw new ParseException("No event parsed", 0);
            }
            else {
                Log.d(TAG, "Cannot get the account name");
                // A bare Exception lands in the generic catch, which logs it and reports the file
                // as unopenable.
                throw new Exception();
            }

            calendarId = findCalendarId();
            if (calendarId == -1) {
                Log.e(TAG, "Calendar ID is not found");
                throw new Exception();
            }

            // The parsed DTSTAMP is dropped so it is not among the values saveEvent inserts.
            if (eventCVs.containsKey("DTSTAMP")) {
                eventCVs.remove("DTSTAMP");
            }

            saveEvent(syncId, eventCVs, attendeesCVsArray);

            // launch the event viewer
            if (existingEventId != -1) {
                // An event found in the main table is opened through CONTENT_URI, with start and
                // end times taken from the parsed values.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(ContentUris.withAppendedId(EventUris.CONTENT_URI, existingEventId));
                intent.setClassName(context.getPackageName(), "com.ixrotix.app.calendar.EventInfoActivity");
                intent.putExtra("beginTime", eventCVs.getAsLong("dtstart"));
                intent.putExtra("endTime", eventCVs.getAsLong("dtend"));
                intent.putExtra("from_MessageView_to_EtpFileViewer", fromMessageView);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else if (insertedEventId != -1) {
                // Invitations, whether found or freshly inserted, are opened through
                // INVITATIONS_URI instead.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(ContentUris.withAppendedId(EventUris.INVITATIONS_URI, insertedEventId));
                intent.setClassName(context.getPackageName(), "com.ixrotix.app.calendar.EventInfoActivity");
                intent.putExtra("beginTime", eventCVs.getAsLong("dtstart"));
                intent.putExtra("endTime", eventCVs.getAsLong("dtend"));
                intent.putExtra("from_MessageView_to_EtpFileViewer", fromMessageView);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            // Reached even when neither id was set, for instance when the inserted row could not
            // be read back, so success is reported without opening a viewer.
            FileViewer.handler.sendCanOpen();
        } catch (ParseException e) {
            // Every failure path logs its own detail and then tells the viewer the file cannot be
            // opened.
            Log.e(TAG, "Parse Exception: " + (e.getMessage() == null? e.toString(): e.getMessage()));
            FileViewer.handler.sendCannotOpen(context);
        } catch (IOException e) {
            Log.e(TAG, "IOException with Uri: " + uri
                    + (e.getMessage() == null? e.toString() : " Message: " + e.getMessage()));
            FileViewer.handler.sendCannotOpen(context);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
            e.printStackTrace();
            FileViewer.handler.sendCannotOpen(context);
        } finally {
            // Each close is null-checked because a failure can occur before the stream or either
            // cursor exists.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close input: " + e.toString());
                }
            }
            if (eventCursor != null) {
                eventCursor.close();
            }
            if (insertedCursor != null) {
                insertedCursor.close();
            } 
        }
    }

    /**
     * Returns the _id of the first calendar whose ownerAccount equals the first account's name, or
     * -1 when there is no such account or row; the cursor is closed on both paths.
     */
    private long findCalendarId() {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.ixrotix.app.exchange");
        if (accounts != null && accounts.length > 0) {
            final String[] args = new String[] {accounts[0].name};
            Log.d(TAG, "Account: " + accounts[0].name);
            final Cursor cursor = cr.query(CalendarUris.CONTENT_URI, ID_PROJECTION, "ownerAccount=?",
                    args, null);
            if (cursor != null && cursor.moveToFirst()) {
                final long calendarId = cursor.getLong(0);
                cursor.close();
                return calendarId;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private void saveEvent(String syncId, ContentValues eventCVs,
            ArrayList<ContentValues> attendeesCVsArray) {

        // Added before the insert so a new invitation row belongs to the found calendar.
        eventCVs.put("calendar_id", calendarId);

        // Look for an event with the same sync id in both tables
        String where = "calendar_id=? AND _sync_local_id=?";
        // Both tables are searched with the same arguments; for example, calendar 3 and UID "abc"
        // give {"3", "abc"}.
        String syncIdValue[] = {Long.toString(calendarId), syncId};
        eventCursor = cr.query(EventUris.CONTENT_URI, EVENT_PROJECTION, where, syncIdValue, null);
        insertedCursor = cr.query(EventUris.INVITATIONS_URI, EVENT_PROJECTION, where, syncIdValue, null);

        // Taken when either cursor has a row. A match in the invitations table wins over one in
        // the events table.
        if ((eventCursor != null || insertedCursor !=null)
                && (eventCursor.moveToFirst() || insertedCursor.moveToFirst())) {
            // Existing event: remember its id
            if (insertedCursor != null && insertedCursor.moveToFirst()) {
                // An event already exist for the same syncId
                insertedEventId = insertedCursor.getInt(0);
            }
            else {
                final long eventId = eventCursor.getInt(0);
                existingEventId = eventId;
            }
        } else { 
            // New event: insert it, then its attendees with the new event's _id
            final Uri uri = cr.insert(EventUris.INVITATIONS_URI, eventCVs);

            // In this branch the earlier invitations cursor is empty or null; it is closed before
            // the field is reused so it is not left open.
            if (insertedCursor != null) {
                insertedCursor.close();
            }
            // Reads the new row back through the uri returned by insert to learn its _id.
            insertedCursor = cr.query(uri, EVENT_PROJECTION, null, null, null);
            if (insertedCursor != null && insertedCursor.moveToFirst()) {
                insertedEventId = insertedCursor.getInt(0);

                ContentValues attendeesCV;
                for (int i = 0;
                        i < attendeesCVsArray.size();
                        i++) {
                    attendeesCV = attendeesCVsArray.get(i);
                    // Each parsed attendee is linked to the new invitation through event_id before
                    // it is inserted.
                    attendeesCV.put("event_id", insertedEventId);
                    cr.insert(AttendeeUris.CONTENT_URI, attendeesCV);
                }
            } else {
                // When the row cannot be read back, no attendees are inserted and insertedEventId
                // stays -1, so run opens no viewer.
                Log.e(TAG, "Fail to find previously inserted event invitation");
            }
        }
    }

}
