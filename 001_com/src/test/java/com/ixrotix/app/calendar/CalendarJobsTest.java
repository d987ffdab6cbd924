package com.ixrotix.app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrotix.app.contacts.ContactsTestSupport;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpCoreService;

import java.util.Calendar;
import java.util.TimeZone;

import ixrotix.app.FileViewer;
import ixrotix.app.FileViewerHandler;
import ixrotix.data.CalendarUris;
import ixrotix.data.EventUris;
import ixrotix.data.TaskUris;
import ixrotix.provider.CalendarAlarms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** An activated workspace, unlocked and in ETP mode, so the calendar's screens stay up. */
    @Before
    public void activate() {
        com.ixrotix.service.Workspace.activate();
    }

    private long addEvent(String title, long start) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", 1);
        values.put("title", title);
        values.put("dtstart", start);
        values.put("dtend", start + DateUtils.HOUR_IN_MILLIS);
        return Long.parseLong(resolver.insert(EventUris.CONTENT_URI, values).getLastPathSegment());
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Idles the UI thread until the view shows the text (the month's events load off it). */
    private static boolean waitForText(View view, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (texts(view).contains(text)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void launchAsksForAnAccountFirstThenOpensTheStartView() {
        // a thread of an earlier test in this JVM (activation's finishing step) may have added one
        for (Account left : AccountManager.get(context).getAccounts()) AccountManager.get(context).removeAccountExplicitly(left);
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent addAccount = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.getAction());
        assertEquals("etp.com.android.calendar", addAccount.getStringArrayExtra(Settings.EXTRA_AUTHORITIES)[0]);

        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.test", "com.ixrotix.app.exchange"));
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MonthActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void theMonthShowsItsEventsFollowsChangesAndSwitchesViews() throws Exception {
        long now = System.currentTimeMillis();
        addEvent("Budget review", now);
        CalendarPreferenceActivity.getPreferences(context).edit().putInt("firstDayOfWeek", Calendar.SUNDAY).commit();
        ActivityController<MonthActivity> controller = Robolectric.buildActivity(MonthActivity.class).setup();
        MonthActivity month = controller.get();
        assertEquals(DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
                ((TextView) month.findViewById(IdRes.weekday0)).getText().toString());
        View grid = ((ViewSwitcher) month.findViewById(IdRes.switcher)).getCurrentView();
        assertTrue(waitForText(grid, "Budget review"));

        addEvent("Team lunch", now);
        assertTrue(waitForText(grid, "Team lunch"));

        month.findViewById(IdRes.day_tab).performClick();
        assertEquals(DayActivity.class.getName(), shadowOf(month).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDayScreenPagesThroughDaysAndOpensTasks() {
        Time day = new Time();
        day.set(0, 0, 10, 14, 5, 2030);
        long start = day.normalize(true);
        addEvent("Dentist", start);
        addEvent("Late call", start + 13 * DateUtils.HOUR_IN_MILLIS); // 23:00 to midnight
        Intent intent = new Intent().putExtra("beginTime", start);
        DayActivity activity = Robolectric.buildActivity(DayActivity.class, intent).setup().get();
        ViewSwitcher pages = (ViewSwitcher) activity.findViewById(IdRes.day_pages);
        assertTrue(texts(pages.getCurrentView()).contains("Dentist"));

        activity.findViewById(IdRes.app_day_next).performClick();
        assertEquals(15, ((DayPageState) pages.getCurrentView()).getState().monthDay);
        assertTrue(!texts(pages.getCurrentView()).contains("Dentist"));
        assertTrue(!texts(pages.getCurrentView()).contains("Late call"));

        activity.findViewById(IdRes.app_day_task_add).performClick();
        assertEquals(EditTask.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAgendaStartsAtLocalMidnightOfTheChosenDay() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Time day = new Time("America/New_York");
            day.set(0, 0, 21, 13, 5, 2030);
            addEvent("Late film", day.normalize(true));
            day.set(0, 0, 10, 14, 5, 2030);
            addEvent("Dentist", day.normalize(true));
            Intent intent = new Intent().putExtra("beginTime", day.normalize(true));
            AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < agenda.getListAdapter().getCount(); i++) {
                titles.append(((Cursor) agenda.getListAdapter().getItem(i)).getString(1)).append('|');
            }
            assertTrue(titles.toString().contains("Dentist|"));
            assertTrue(titles.toString(), !titles.toString().contains("Late film"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void tasksAreAddedCompletedEditedAndTheirReminderScheduled() throws Exception {
        TaskActivity list = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ((TextView) list.findViewById(IdRes.task_title_input)).setText("Call the bank");
        list.findViewById(IdRes.add_task_button).performClick();
        Cursor c = resolver.query(TaskUris.CONTENT_URI, new String[] {"_id", "_sync_dirty"}, "subject=?",
                new String[] {"Call the bank"}, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        assertEquals(1, c.getInt(1));
        c.close();

        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(TaskUris.CONTENT_URI, Long.toString(id)));
        EditTask editor = Robolectric.buildActivity(EditTask.class, edit).setup().get();
        ((TextView) editor.findViewById(IdRes.title)).setText("Call the bank again");
        editor.findViewById(IdRes.all_day).performClick();
        long reminder = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        editor.reminderTime.setTimeInMillis(reminder);
        editor.findViewById(IdRes.save).performClick();
        TaskRecord saved = TaskRecord.load(context, id);
        assertEquals("Call the bank again", saved.title);
        assertEquals(reminder, saved.reminderTime.longValue());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(reminder, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        for (int i = 0; i < 50 && list.taskAdapter.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.taskAdapter.getSelectedIds().add(id);
        list.findViewById(IdRes.done_button).performClick();
        assertEquals(1, TaskRecord.load(context, id).completed);
    }

    @Test
    public void anInvitationFileLandsInTheCalendarWhenAccepted() throws Exception {
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.test", "com.ixrotix.app.exchange"));
        ContentValues calendar = new ContentValues();
        calendar.put("ownerAccount", "user@example.test");
        resolver.insert(CalendarUris.CONTENT_URI, calendar);
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:ics-1\r\n"
                + "DTSTAMP:20300601T080000Z\r\nDTSTART:20300614T100000Z\r\nDTEND:20300614T110000Z\r\n"
                + "SUMMARY:Design review\r\nORGANIZER:mailto:ann@example.test\r\n"
                + "ATTENDEE;PARTSTAT=NEEDS-ACTION:mailto:user@example.test\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        FileViewer.openFileBytes(context, ics.getBytes("UTF-8"), new FileViewerHandler());
        Intent shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(EventInfoActivity.class.getName(), shown.getComponent().getClassName());
        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class, shown).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Design review"));
        info.findViewById(android.R.id.content).findViewWithTag(1).performClick();

        Cursor c = resolver.query(EventUris.CONTENT_URI, new String[] {"_id"}, "title=?", new String[] {"Design review"}, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(0, resolver.query(EventUris.INVITATIONS_URI, null, null, null, null).getCount());
    }

    @Test
    public void firedAlarmsAreDismissedOnlyForASignedInUser() {
        ContentValues fired = new ContentValues();
        fired.put("state", 1);
        Uri alarm = resolver.insert(CalendarAlarms.alarmsUri, fired);

        // signed out: a screen lock is set and the key is not in memory
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setScreenlockType("pin");
        EtpCoreService.setDatabaseKey("");
        Robolectric.buildIntentService(DismissAllAlarmsService.class).get().onHandleIntent(new Intent());
        prefs.setScreenlockType("none");
        assertEquals(1, state(alarm));

        Robolectric.buildIntentService(DismissAllAlarmsService.class).get().onHandleIntent(new Intent());
        assertEquals(2, state(alarm));
    }

    private int state(Uri alarm) {
        Cursor c = resolver.query(alarm, new String[] {"state"}, null, null, null);
        c.moveToFirst();
        int state = c.getInt(0);
        c.close();
        return state;
    }
}
