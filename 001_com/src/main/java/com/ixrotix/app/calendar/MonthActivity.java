/*
 * Shows a month calendar through a ViewSwitcher holding two MonthView pages, which makeView
 * builds. setTime fills the hidden page with the new date, picks a slide direction from the month
 * change and swaps that page in, while goToToday updates the visible page in place. currentTime is
 * the shared selected time: it seeds each new page, is saved to the instance state under
 * "beginTime" and is restored in onCreate from that state or from the launching intent. onResume
 * reloads the weekday headers, time zone and preferences and registers the time-change receiver
 * and calendar observer, and onPause unregisters them, so the two must stay paired. The bottom
 * tabs route through launchHotSeat to the other calendar views.
 */
package com.ixrotix.app.calendar;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrotix.widget.ButtonTouchListener;

import ixrotix.app.Activity;
import ixrotix.data.EventUris;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MonthActivity extends Activity implements Animation.AnimationListener, ViewSwitcher.ViewFactory, DateChangeListener {
    /**
     * Created in onCreate, started on every resume and stopped in onPause.
     */
    ChoiceArrayResources calendarLoader;
    /**
     * Selected time in the app time zone; makeView reads it, so it must be set before the switcher
     * factory is installed.
     */
    Time currentTime;
    /**
     * Calendar day constants in header-slot order; updateWeekdayHeaders rotates them by the first
     * day of the week.
     */
    private static final int[] WEEKDAY_VALUES = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
        Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
    private static final int[] WEEKDAY_TEXT_IDS = {IdRes.weekday0, IdRes.weekday1, IdRes.weekday2,
        IdRes.weekday3, IdRes.weekday4, IdRes.weekday5, IdRes.weekday6};
    private ProgressBar progressBar;
    private ViewSwitcher viewSwitcher;
    private Animation inAnimationForward;
    private Animation inAnimationBackward;
    private Animation outAnimationForward;
    private Animation outAnimationBackward;
    private ContentResolver contentResolver;
    /**
     * Run on each resume before the views refresh, and handed to every time zone lookup in this
     * class.
     */
    private Runnable timezoneRefresher = new SettingsUris(this);
    private TextView agendaButton;
    private TextView dayButton;
    private TextView weekButton;
    private TextView monthButton;
    private TextView todayButton;
    /**
     * Cached by updateWeekdayHeaders and read back through getFirstDayOfWeek.
     */
    private int firstDayOfWeek;
    private BroadcastReceiver timeChangeReceiver = new TimeChangeReceiver(this);
    private ContentObserver calendarObserver = new CalendarObserver(this, new Handler());

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View makeView() {
        // The activity is passed both as context and as date listener; since the switcher factory
        // calls this, every page starts at currentTime.
        MonthView monthView = new MonthView(this, this);
        monthView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        monthView.setSelectedTime(currentTime);
        return monthView;
    }

    /**
     * The title is the formatted month and year; when the app time zone differs from the device's,
     * the current wall time and the zone's short name are appended, e.g. "March 2024 (10:30 PST)".
     */
    public void updateTitle(Time time) {
        TextView title = (TextView) findViewById(IdRes.title);
        StringBuffer titleBuf = new StringBuffer(CalendarIntentHelper.formatMonthYear(this, time));

        String tz = CalendarIntentHelper.getTimeZone(this, timezoneRefresher);
        if (!TextUtils.equals(tz, Time.getCurrentTimezone())) {
            int dateFlags = DateUtils.FORMAT_SHOW_TIME;
            if (DateFormat.is24HourFormat(this)) {
                dateFlags |= DateUtils.FORMAT_24HOUR;
            }
            long now = System.currentTimeMillis();
            tz = CalendarIntentHelper.getTimeZone(this, timezoneRefresher);
            // The daylight flag comes from the displayed time rather than from now, so the zone
            // name follows the shown month.
            boolean isDST = time.isDst != 0;
            TimeZone timeZone = TimeZone.getTimeZone(tz);
            titleBuf.append(" (");
            titleBuf.append(CalendarIntentHelper.formatDateRange(this, now, now, dateFlags));
            titleBuf.append(" ");
            titleBuf.append(timeZone.getDisplayName(isDST, TimeZone.SHORT, Locale.getDefault()));
            titleBuf.append(")");
        }
        title.setText(titleBuf.toString());
    }

    @Override
    public void setTime(Time time, boolean isDaySwitch) {
        updateTitle(time);

        MonthView oldView = (MonthView) viewSwitcher.getCurrentView();
        oldView.pause();
        Time oldFirstDay = oldView.getDisplayedTime();

        if (isDaySwitch) {
            // Months are flattened to one counter so year boundaries compare correctly, e.g.
            // December 2023 is 11 + 2023*12 = 24287 and March 2024 is 2 + 2024*12 = 24290, so
            // moving from December to March takes the else branch.
            int oldDate = oldFirstDay.month + oldFirstDay.year * 12;
            int newDate = time.month + time.year * 12;
            if (newDate < oldDate) {
                viewSwitcher.setInAnimation(inAnimationForward);
                viewSwitcher.setOutAnimation(outAnimationForward);
            } else {
                viewSwitcher.setInAnimation(inAnimationBackward);
                viewSwitcher.setOutAnimation(outAnimationBackward);
            }
        }

        MonthView newView = (MonthView) viewSwitcher.getNextView();
        newView.setSelectionMode(oldView.getSelectionMode());
        newView.setSelectedTime(time);

        // Refresh and event reload happen before showNext so the page is filled when it slides in.
        newView.refresh();
        newView.reloadEvents();

        viewSwitcher.showNext();
        newView.requestFocus();

        // Set after the new page is shown, so a later onSaveInstanceState stores the date now on
        // screen.
        currentTime = time;
    }

    /**
     * Time is truncated to the hour in the app timezone. Only the current view is updated, in
     * place, with no switch animation; refresh() reloads the events when the month changes.
     */
    public void goToToday() {
        Time t = new Time(CalendarIntentHelper.getTimeZone(this, timezoneRefresher));
        t.set(System.currentTimeMillis());
        t.minute = 0;
        t.second = 0;
        t.normalize(false/*ignore DST*/);  // make sure it has the right gmtoff

        // update the text box text with the today's date
        TextView title = (TextView) findViewById(IdRes.title);
        title.setText(CalendarIntentHelper.formatMonthYear(this, t));

        currentTime = t;
        MonthView nextView = (MonthView) viewSwitcher.getCurrentView();
        nextView.setSelectedTime(t);
        nextView.refresh();
    }

    @Override
    public long getSelectedTime() {
        MonthView view = (MonthView) viewSwitcher.getCurrentView();
        return view.getSelectedTimeInMillis();
    }

    @Override
    public boolean isAllDay() {
        // Always false in this view.
        return false;
    }

    int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    void refreshCurrentView() {
        MonthView view = (MonthView) viewSwitcher.getCurrentView();
        view.refresh();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // clear any selected events at the end of the animation
        ((MonthView) viewSwitcher.getCurrentView()).clearSelectedEvents();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Try to set the minimum heap size through the hidden VMRuntime API.
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = vmRuntimeClass.getMethod("getRuntime", (Class[])null);
            Object runtime = getRuntime.invoke(vmRuntimeClass, (Object[])null);
            if (runtime != null) {
            Method setMinimumHeapSize = vmRuntimeClass.getMethod("setMinimumHeapSize", long.class);
            setMinimumHeapSize.invoke(runtime, 4194304);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        setContentView(LayoutRes.month_activity);

        agendaButton = (TextView) findViewById(IdRes.today_tab);
        dayButton = (TextView) findViewById(IdRes.agenda_tab);
        weekButton = (TextView) findViewById(IdRes.day_tab);
        monthButton = (TextView) findViewById(IdRes.week_tab);
        todayButton = (TextView) findViewById(IdRes.month_tab);

        // Each tab gets its own ButtonTouchListener bound to that same view.
        agendaButton.setOnTouchListener(new ButtonTouchListener(this, agendaButton));
        dayButton.setOnTouchListener(new ButtonTouchListener(this, dayButton));
        weekButton.setOnTouchListener(new ButtonTouchListener(this, weekButton));
        monthButton.setOnTouchListener(new ButtonTouchListener(this, monthButton));
        todayButton.setOnTouchListener(new ButtonTouchListener(this, todayButton));

        // Resets the icons of every tab except the month tab.
        setTabDrawables(IdRes.month_tab);

        contentResolver = getContentResolver();

        long timeMillis;
        // Saved state takes precedence over the launching intent, so recreating the activity keeps
        // the date that was on screen.
        if (icicle != null) {
            timeMillis = icicle.getLong("beginTime");
        } else {
            timeMillis = CalendarIntentHelper.getTimeFromIntent(getIntent());
        }

        currentTime = new Time(CalendarIntentHelper.getTimeZone(this, timezoneRefresher));
        currentTime.set(timeMillis);
        // Normalizes the fields after set, ignoring DST, so they are consistent before being
        // formatted into the title.
        currentTime.normalize(true);

        updateWeekdayHeaders();

        TextView title = (TextView) findViewById(IdRes.title);
        title.setText(CalendarIntentHelper.formatMonthYear(this, currentTime));

        calendarLoader = new ChoiceArrayResources(this);

        progressBar = (ProgressBar) findViewById(IdRes.progress_circular);
        viewSwitcher = (ViewSwitcher) findViewById(IdRes.switcher);
        // setFactory makes the switcher call makeView for its pages, which is why currentTime is
        // set above first.
        viewSwitcher.setFactory(this);
        viewSwitcher.getCurrentView().requestFocus();

        // setTime chooses between these two pairs; only the in-animations get this activity as
        // listener.
        inAnimationForward = AnimationUtils.loadAnimation(this, AnimationIds.prev_month_in);
        outAnimationForward = AnimationUtils.loadAnimation(this, AnimationIds.prev_month_out);
        inAnimationBackward = AnimationUtils.loadAnimation(this, AnimationIds.next_month_in);
        outAnimationBackward = AnimationUtils.loadAnimation(this, AnimationIds.next_month_out);

        inAnimationForward.setAnimationListener(this);
        inAnimationBackward.setAnimationListener(this);
    }

    /**
     * Labels the seven header slots starting from the user's first day of the week and colours
     * them, refreshing the firstDayOfWeek cache on the way.
     */
    private void updateWeekdayHeaders() {
        firstDayOfWeek = CalendarIntentHelper.getFirstDayOfWeek(this);
        // With firstDayOfWeek as a Calendar constant, index is firstDayOfWeek - 2, so slot d shows
        // day (d + firstDayOfWeek - 1) % 7 + 1; for MONDAY (2), slot 0 gives 2 (Monday) and slot 6
        // gives 1 (Sunday).
        int index = -1 + firstDayOfWeek - Calendar.SUNDAY;
        int primaryColor = getResources().getColor(ColorRes.weekday_primary);
        int secondaryColor = getResources().getColor(ColorRes.weekday_secondary);
        for (int day = 0; day < 7; ++day) {
            String str = DateUtils.getDayOfWeekString((WEEKDAY_VALUES[day] + index) % 7 + 1,
                    DateUtils.LENGTH_MEDIUM);

            TextView weekdayTitle = (TextView) findViewById(WEEKDAY_TEXT_IDS[day]);

            weekdayTitle.setText(str);
            // Colour choice is delegated per slot and first-day setting; slots matching neither
            // rule are black.
            if (CalendarIntentHelper.usesPrimaryColor(day, firstDayOfWeek)) {
                weekdayTitle.setTextColor(primaryColor);
            } else if (CalendarIntentHelper.usesSecondaryColor(day, firstDayOfWeek)) {
                weekdayTitle.setTextColor(secondaryColor);
            } else {
                weekdayTitle.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        long timeMillis = CalendarIntentHelper.getTimeFromIntent(intent);
        // Times that are not positive are ignored; a valid one switches pages without changing the
        // slide direction, since isDaySwitch is false.
        if (timeMillis > 0) {
            Time t = new Time(CalendarIntentHelper.getTimeZone(this, timezoneRefresher));
            t.set(timeMillis);
            setTime(t, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {
            calendarLoader.stop();
        }
        // Pairs with the registrations in onResume; unregisterReceiver throws if the receiver is
        // not registered at this point.
        contentResolver.unregisterContentObserver(calendarObserver);
        unregisterReceiver(timeChangeReceiver);
        ((MonthView) viewSwitcher.getCurrentView()).pause();
        ((MonthView) viewSwitcher.getNextView()).pause();
        calendarLoader.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Headers and time zone are reloaded on every resume, so changes to these settings made
        // while paused take effect.
        updateWeekdayHeaders();
        timezoneRefresher.run();
        calendarLoader.start();
        refreshCurrentView();

        MonthView view = (MonthView) viewSwitcher.getCurrentView();
        MonthView nextView = (MonthView) viewSwitcher.getNextView();

        // The detailed-view preference falls back to DEFAULT_DETAILED_VIEW and is applied to both
        // pages, so the hidden one matches when it slides in.
        String pref = CalendarPreferenceActivity.getCalendarPreferences(this).getString("preferredDetailedView", CalendarPreferenceActivity.DEFAULT_DETAILED_VIEW);
        view.updatePreferences();
        nextView.updatePreferences();
        view.setDetailedView(pref);
        nextView.setDetailedView(pref);


        // Listen for changes to system time and timezone updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Time, date and zone broadcasts all go to timeChangeReceiver.
        registerReceiver(timeChangeReceiver, filter);

        // true also reports changes to URIs below CONTENT_URI.
        contentResolver.registerContentObserver(EventUris.CONTENT_URI, true, calendarObserver);
        CalendarIntentHelper.updateNotifications(this, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as millis, ignoring DST, and read back by onCreate.
        outState.putLong("beginTime", currentTime.toMillis(true));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuHelper.prepareOptionsMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.createOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuHelper handles the item first; the superclass result is returned whatever MenuHelper
        // did.
        MenuHelper.handleOptionsItem(this, item, this);
        return super.onOptionsItemSelected(item);
    }

    // OnClick Listener for the tabs

    public void launchHotSeat(View v) {

        // Today stays in this activity; each other tab opens its view at the selected time with no
        // transition animation and finishes this activity.
        if (v.getId() == IdRes.today_tab) {
            goToToday();
        } else if (v.getId() == IdRes.agenda_tab) {
            CalendarIntentHelper.launchActivity(this, AgendaActivity.class.getName(), getSelectedTime());
            overridePendingTransition(0, 0);
            finish();
        } else if (v.getId() == IdRes.day_tab) {
            CalendarIntentHelper.launchActivity(this, DayActivity.class.getName(), getSelectedTime());
            overridePendingTransition(0, 0);
            finish();
        } else if (v.getId() == IdRes.week_tab) {
            CalendarIntentHelper.launchActivity(this, WeekActivity.class.getName(), getSelectedTime());
            overridePendingTransition(0, 0);
            finish();
        } else if (v.getId() == IdRes.month_tab) {
            // do not launch again if already here
            if (!this.getClass().getName().equalsIgnoreCase(MonthActivity.class.getName())) {
                // Because of the name check, this runs only when the running class is not
                // MonthActivity itself, such as a subclass.
                CalendarIntentHelper.launchActivity(this, MonthActivity.class.getName(), getSelectedTime());
                overridePendingTransition(0, 0);
                finish();
            }
        }

    }

    /**
     * Gives the three tabs other than buttonId their icons as top compound drawables; the tab
     * named by buttonId is left untouched here, and nothing happens if it is not in the layout.
     */
    private void setTabDrawables(int buttonId) {
        TextView agenda = (TextView) findViewById(buttonId);

        if (agenda!=null) {

            int otherSelected[] = new int[3];
            int otherIcons[] = new int[3];

            if (buttonId==IdRes.agenda_tab) {
                otherSelected[0] = IdRes.day_tab;
                otherIcons[0] = DrawableRes.ic_tab_day;
                otherSelected[1] = IdRes.week_tab;
                otherIcons[1] = DrawableRes.ic_tab_week;
                otherSelected[2] = IdRes.month_tab;
                otherIcons[2] = DrawableRes.ic_tab_month;
            } else if (buttonId==IdRes.day_tab) {
                otherSelected[0] = IdRes.agenda_tab;
                otherIcons[0] = DrawableRes.ic_tab_agenda;
                otherSelected[1] = IdRes.week_tab;
                otherIcons[1] = DrawableRes.ic_tab_week;
                otherSelected[2] = IdRes.month_tab;
                otherIcons[2] = DrawableRes.ic_tab_month;
            } else if (buttonId==IdRes.week_tab) {
                otherSelected[0] = IdRes.agenda_tab;
                otherIcons[0] = DrawableRes.ic_tab_agenda;
                otherSelected[1] = IdRes.day_tab;
                otherIcons[1] = DrawableRes.ic_tab_day;
                otherSelected[2] = IdRes.month_tab;
                otherIcons[2] = DrawableRes.ic_tab_month;
            } else if (buttonId==IdRes.month_tab) {
                otherSelected[0] = IdRes.agenda_tab;
                otherIcons[0] = DrawableRes.ic_tab_agenda;
                otherSelected[1] = IdRes.day_tab;
                otherIcons[1] = DrawableRes.ic_tab_day;
                otherSelected[2] = IdRes.week_tab;
                otherIcons[2] = DrawableRes.ic_tab_week;
            }


            // Three iterations, because exactly one of the four tabs is excluded.
            for (int i=0; i<=2;i++) {
                TextView day = (TextView) findViewById(otherSelected[i]);
                day.setCompoundDrawablesWithIntrinsicBounds(0, otherIcons[i], 0, 0);
            }

        }
    }

}
