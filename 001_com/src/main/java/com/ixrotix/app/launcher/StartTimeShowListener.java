/*
 * Relabels the start-time picker's positive and negative buttons with the app's own strings once
 * the dialog appears.
 */
package com.ixrotix.app.launcher;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

class StartTimeShowListener implements DialogInterface.OnShowListener {
    final WorkHoursClickListener owner;

    StartTimeShowListener(WorkHoursClickListener w) {
        owner = w;
    }

    /**
     * This runs on show because an AlertDialog's buttons do not exist until then, so getButton
     * would return null any earlier.
     */
    public void onShow(DialogInterface dialog) {
        ((TimePickerDialog) dialog).getButton(TimePickerDialog.BUTTON_POSITIVE).setText(owner.adapter.hours.getApplicationContext().getString(STR.time_set));
        ((TimePickerDialog) dialog).getButton(TimePickerDialog.BUTTON_NEGATIVE).setText(owner.adapter.hours.getApplicationContext().getString(STR.cancel_drag));
    }
}
