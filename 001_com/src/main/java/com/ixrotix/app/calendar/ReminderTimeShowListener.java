package com.ixrotix.app.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Titles the picker dialog of the task editor with what it picks.
 */
class ReminderTimeShowListener implements DialogInterface.OnShowListener {
    private final EditTask activity;

    ReminderTimeShowListener(EditTask activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).setTitle(activity.getString(StringRes.reminder_time_title));
    }
}
