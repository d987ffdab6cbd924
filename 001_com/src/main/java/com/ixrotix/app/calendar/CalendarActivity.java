package com.ixrotix.app.calendar;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import ixrotix.app.Activity;

/**
 * Base of the calendar screens that page through days: the day shown (dayState), the switcher
 * holding the pages, and the buttons for the previous, next and current day, adding a task and
 * the task list.
 */
public class CalendarActivity extends Activity {
    Time dayState;
    ViewSwitcher viewSwitcher;
    ProgressBar progressBar;

    /** Shows the given day on the next page of the switcher. */
    void showDay(Time day) {
        dayState = day;
        DayPageView next = (DayPageView) viewSwitcher.getNextView();
        next.setDayState(day);
        viewSwitcher.showNext();
        next.requestFocus();
    }

    private void moveDays(int days) {
        Time t = new Time(((DayPageState) viewSwitcher.getCurrentView()).getState());
        t.monthDay += days;
        t.normalize(true);
        showDay(t);
    }

    // OnClick handler of the day screen's buttons
    public void launchHotSeat(View v) {
        int id = v.getId();
        if (id == IdRes.app_day_prev) {
            moveDays(-1);
        } else if (id == IdRes.app_day_next) {
            moveDays(1);
        } else if (id == IdRes.app_day_today) {
            Time t = new Time(CalendarIntentHelper.getTimeZone(this, null));
            t.setToNow();
            showDay(t);
        } else if (id == IdRes.app_day_task_add) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClassName(this, EditTask.class.getName());
            startActivity(intent);
        } else if (id == IdRes.app_day_task_list) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(this, TaskActivity.class.getName());
            startActivity(intent);
        }
    }
}
