package ixrotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    static final String ALL_DAY_IN_SUMMER = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + TZ
            + "BEGIN:VEVENT\r\nUID:allday@corp.example\r\nDTSTAMP:20240601T120000Z\r\nSUMMARY:Offsite\r\n"
            + "DTSTART;VALUE=DATE:20240610\r\nDTEND;VALUE=DATE:20240611\r\n"
            + "ATTENDEE;CN=Alice:mailto:alice@corp.example\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    static class ResultHandler extends FileViewerHandler {
        final List<Integer> results = new ArrayList<Integer>();

        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    }

    Context context;
    long calendarId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.ixrotix.service.Workspace.activate();
        // the account's calendar, as its first folder sync creates it
        android.content.ContentValues calendar = new android.content.ContentValues();
        calendar.put("name", "1");
        calendar.put("ownerAccount", "alice@corp.example");
        calendarId = Long.parseLong(context.getContentResolver().insert(ixrotix.data.CalendarUris.CONTENT_URI, calendar).getLastPathSegment());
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
        Cursor invitations = context.getContentResolver().query(Uri.parse("content://etp.com.android.calendar/invitations"),
                new String[] {"_id", "_sync_local_id", "title", "eventLocation", "dtstart", "dtend", "eventTimezone", "rrule", "duration", "calendar_id"},
                null, null, null);
        assertEquals(1, invitations.getCount());
        invitations.moveToFirst();
        long id = invitations.getLong(0);
        assertEquals("second@corp.example", invitations.getString(1));
        assertEquals("Review", invitations.getString(2));
        assertEquals("Room 4", invitations.getString(3));
        assertEquals(1718128800000L, invitations.getLong(4));
        assertEquals(1718134200000L, invitations.getLong(5));
        assertEquals("America/New_York", invitations.getString(6));
        assertEquals("FREQ=WEEKLY;COUNT=3", invitations.getString(7));
        assertEquals("P5400S", invitations.getString(8));
        assertEquals(calendarId, invitations.getLong(9));
        invitations.close();
        Cursor attendees = context.getContentResolver().query(Uri.parse("content://etp.com.android.calendar/attendees"),
                new String[] {"attendeeEmail", "attendeeStatus"}, "event_id=?", new String[] {Long.toString(id)}, "_id");
        assertEquals(3, attendees.getCount());
        attendees.moveToPosition(1);
        assertEquals(4, attendees.getInt(1));
        attendees.moveToLast();
        assertEquals("carol@corp.example", attendees.getString(0));
        attendees.close();

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content://etp.com.android.calendar/invitations/" + id, shown.getDataString());
        assertEquals(1718128800000L, shown.getLongExtra("beginTime", 0));

        // an all-day event in daylight saving time is stored from UTC midnight of its own day
        assertEquals(0, open(ALL_DAY_IN_SUMMER));
        Cursor allDay = context.getContentResolver().query(Uri.parse("content://etp.com.android.calendar/invitations"),
                new String[] {"allDay", "dtstart", "dtend"}, "_sync_local_id=?", new String[] {"allday@corp.example"}, null);
        assertEquals(1, allDay.getCount());
        allDay.moveToFirst();
        assertEquals(1, allDay.getInt(0));
        assertEquals(1717977600000L, allDay.getLong(1));
        assertEquals(1718064000000L, allDay.getLong(2));
        allDay.close();
    }

    @Test
    public void brokenFileIsRefusedAndNothingSaved() throws Exception {
        assertEquals(3, open("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:x\r\nSUMMARY:cut off"));
        Cursor invitations = context.getContentResolver().query(Uri.parse("content://etp.com.android.calendar/invitations"),
                new String[] {"_id"}, null, null, null);
        assertEquals(0, invitations.getCount());
        invitations.close();
    }
}
