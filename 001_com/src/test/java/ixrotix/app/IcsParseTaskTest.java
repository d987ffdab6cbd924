package ixrotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A calendar invitation file opened from a mail, through FileViewer and IcsLibraryLoader. */
@RunWith(RobolectricTestRunner.class)
public class IcsParseTaskTest {
    static final String TZ = "BEGIN:VTIMEZONE\r\nTZID:Eastern Standard Time\r\nBEGIN:STANDARD\r\nDTSTART:16011104T020000\r\n"
            + "RRULE:FREQ=YEARLY;BYDAY=1SU;BYMONTH=11\r\nTZOFFSETFROM:-0400\r\nTZOFFSETTO:-0500\r\nEND:STANDARD\r\n"
            + "BEGIN:DAYLIGHT\r\nDTSTART:16010311T020000\r\nRRULE:FREQ=YEARLY;BYDAY=2SU;BYMONTH=3\r\n"
            + "TZOFFSETFROM:-0500\r\nTZOFFSETTO:-0400\r\nEND:DAYLIGHT\r\nEND:VTIMEZONE\r\n";
    static final String TWO_EVENTS = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + TZ
            + "BEGIN:VEVENT\r\nUID:first@corp.example\r\nDTSTAMP:20240601T120000Z\r\nSUMMARY:Kickoff\r\n"
            + "ORGANIZER;CN=Bob:mailto:bob@corp.example\r\n"
            + "DTSTART;TZID=Eastern Standard Time:20240610T090000\r\nDTEND;TZID=Eastern Standard Time:20240610T100000\r\n"
            + "ATTENDEE;CN=Alice;PARTSTAT=ACCEPTED:mailto:alice@corp.example\r\nEND:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nUID:second@corp.example\r\nDTSTAMP:20240601T120000Z\r\nSUMMARY:Review\r\nLOCATION:Room 4\r\n"
            + "DTSTART;TZID=Eastern Standard Time:20240611T140000\r\nDTEND;TZID=Eastern Standard Time:20240611T153000\r\n"
            + "RRULE:FREQ=WEEKLY;COUNT=3\r\n"
            + "ATTENDEE;CN=Alice;PARTSTAT=TENTATIVE:mailto:alice@corp.example\r\n"
            + "ATTENDEE:mailto:carol@corp.example\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    /** Stands for the ETP calendar provider: one calendar (id 7), records what is inserted. */
    public static class CalendarProvider extends ContentProvider {
        static final List<Uri> insertedInto = new ArrayList<Uri>();
        static final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            if (uri.getPathSegments().get(0).equals("calendars")) c.addRow(new Object[] {7L});
            else if (uri.getPathSegments().size() == 2) {
                Object[] row = new Object[projection.length];
                row[0] = Long.parseLong(uri.getLastPathSegment());
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            insertedInto.add(uri);
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    static class ResultHandler extends FileViewerHandler {
        final List<Integer> results = new ArrayList<Integer>();

        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    }

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CalendarProvider.inserted.clear();
        CalendarProvider.insertedInto.clear();
        Robolectric.setupContentProvider(CalendarProvider.class, "etp.com.android.calendar");
        shadowOf(AccountManager.get(context)).addAccount(new Account("alice@corp.example", "com.ixrotix.app.exchange"));
    }

    private int open(String ics) throws InterruptedException {
        ResultHandler handler = new ResultHandler();
        FileViewer.openFileBytes(context, ics.getBytes(), handler);
        for (int i = 0; i < 300 && handler.results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, handler.results.size());
        return handler.results.get(0);
    }

    @Test
    public void invitationWithTwoEventsIsSavedAndShown() throws Exception {
        assertEquals(0, open(TWO_EVENTS));

        // the parser jar was extracted from the app's assets
        assertTrue(new File(context.getFilesDir(), "ixrotix_apps/libs/icsparser.jar").length() > 0);
        // one invitation row: the fields of the file's last event, with both events' attendees
        assertEquals(4, CalendarProvider.inserted.size());
        assertEquals("content://etp.com.android.calendar/invitations", CalendarProvider.insertedInto.get(0).toString());
        ContentValues event = CalendarProvider.inserted.get(0);
        assertEquals("second@corp.example", event.getAsString("_sync_local_id"));
        assertEquals("Review", event.getAsString("title"));
        assertEquals("Room 4", event.getAsString("eventLocation"));
        assertEquals(Long.valueOf(1718128800000L), event.getAsLong("dtstart"));
        assertEquals(Long.valueOf(1718134200000L), event.getAsLong("dtend"));
        assertEquals("America/New_York", event.getAsString("eventTimezone"));
        assertEquals("FREQ=WEEKLY;COUNT=3", event.getAsString("rrule"));
        assertEquals("P5400S", event.getAsString("duration"));
        assertEquals(Long.valueOf(7), event.getAsLong("calendar_id"));
        assertTrue(!event.containsKey("DTSTAMP"));
        ContentValues carol = CalendarProvider.inserted.get(3);
        assertEquals("content://etp.com.android.calendar/attendees", CalendarProvider.insertedInto.get(3).toString());
        assertEquals("carol@corp.example", carol.getAsString("attendeeEmail"));
        assertEquals(Long.valueOf(1), carol.getAsLong("event_id"));
        assertEquals(Integer.valueOf(4), CalendarProvider.inserted.get(2).getAsInteger("attendeeStatus"));

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content://etp.com.android.calendar/invitations/1", shown.getDataString());
        assertEquals(1718128800000L, shown.getLongExtra("beginTime", 0));
    }

    @Test
    public void brokenFileIsRefusedAndNothingSaved() throws Exception {
        assertEquals(3, open("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:x\r\nSUMMARY:cut off"));
        assertTrue(CalendarProvider.inserted.isEmpty());
    }
}
