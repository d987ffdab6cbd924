/*
 * Handles taps on the controls inside a work-hours row: the active checkbox, the start and end
 * times, the weekday label and the delete button. Each branch walks up from the tapped view to the
 * row, reads the holder's position and stores it in the shared work-hours state. Dialog listeners
 * later depend on that stored position. Edits go into the JSON entries held in workHoursList.
 */
package com.ixrotix.app.launcher;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.util.EtpLog;

class WorkHoursClickListener implements View.OnClickListener {

    final WorkHoursListAdapter adapter;

    //constructor
    WorkHoursClickListener(WorkHoursListAdapter list, int position) {

        super();
        adapter = list;
    }

    @Override
    public void onClick(View view) {
        View parentView;
        WorkHourViewHolder holder;
        if (view.getId() == ViewIds.workhour_active) {
            // The checkbox is a direct child of the row, so one getParent reaches the view that
            // carries the holder. The walk depth in each branch must match the row layout, or the
            // cast fails.
            parentView = (View) view.getParent();
            holder = (WorkHourViewHolder) parentView.getTag();
            EtpLog.info("Launcher.WorkHour", String.valueOf(holder.position));
            adapter.hours.position = holder.position;

            adapter.hours.checkBox = (CheckBox) view;
            //try to parse the text, alter the JSON object and put it back into the ArrayList
            try {
                adapter.hours.entry = (JSONObject) adapter.hours.workHoursList.get(adapter.hours.position);
                // The entry is the list's own object, so put changes it in place. The set below
                // stores the same reference back.
                adapter.hours.entry.put("activated", adapter.hours.checkBox.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.hours.workHoursList.set(adapter.hours.position, adapter.hours.entry);
        }
        if (view.getId() == ViewIds.workhour_start_time || view.getId() == ViewIds.workhour_end_time) {
            // The time views sit three levels below the row view.
            parentView = (View) view.getParent().getParent().getParent();
            holder = (WorkHourViewHolder) parentView.getTag();
            EtpLog.info("Launcher.WorkHour", String.valueOf(holder.position));
            adapter.hours.position = holder.position;
            // The tapped text view is kept in shared state alongside the position.
            adapter.hours.timeText = (TextView) view;
            JSONObject jsonObject = (JSONObject) adapter.hours.workHoursList.get(adapter.hours.position);
            try {
                if (view.getId() == ViewIds.workhour_start_time) {
                    // The picker opens on the entry's stored start time in 12-hour mode, because
                    // the final false argument turns off the 24-hour view.
                    TimePickerDialog mTimePicker = new TimePickerDialog(adapter.hours.context, adapter.hours.startTimeListener, jsonObject.getInt("start_hour"), jsonObject.getInt("start_minute"), false);
                    mTimePicker.setTitle(STR.setProfileTime);
                    //set the button texts
                    mTimePicker.setOnShowListener(new StartTimeShowListener(this));


                    mTimePicker.show();
                } else {
                    TimePickerDialog mTimePicker = new TimePickerDialog(adapter.hours.context, adapter.hours.endTimeListener, jsonObject.getInt("end_hour"), jsonObject.getInt("end_minute"), false);

                    //set the button texts
                    mTimePicker.setOnShowListener(new EndTimeShowListener(this));
                    mTimePicker.setTitle(STR.setProfileTime);

                    mTimePicker.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (view.getId() == ViewIds.workhour_days) {
            parentView = (View) view.getParent().getParent();
            holder = (WorkHourViewHolder) parentView.getTag();
            EtpLog.info("Launcher.WorkHour", String.valueOf(holder.position));
            adapter.hours.position = holder.position;
            adapter.hours.timeText = (TextView) view;

            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.hours.context);
            builder.setTitle(adapter.hours.context.getString(STR.workhourWeekdaysTitle));
            //get the current weekdays
            try {
                // Loads the entry's weekday string into checkedWeekdays before the builder
                // receives that array, so the dialog opens with the saved ticks.
                adapter.hours.loadWeekdays(((JSONObject) adapter.hours.workHoursList.get(adapter.hours.position)).getString("weekdays"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Because the array is shared, each tick updates checkedWeekdays directly through the
            // choice listener.
            builder.setMultiChoiceItems(ARA.workhours_weekdays_delimited, adapter.hours.checkedWeekdays, new WeekdayChoiceListener(this));
            builder.setPositiveButton(STR.continueWithout, new WeekdayOkListener(this));
            builder.setNegativeButton(STR.cancel_drag, new WeekdayCancelListener(this));
            builder.create().show();
        }
        if (view.getId() == ViewIds.workhour_delete) {
            parentView = (View) view.getParent().getParent().getParent();
            holder = (WorkHourViewHolder) parentView.getTag();
            EtpLog.info("Launcher.WorkHour", String.valueOf(holder.position));
            adapter.hours.position = holder.position;
            // The row is removed by index, and refreshList is then called so the screen reflects
            // the shorter list.
            adapter.hours.workHoursList.remove(adapter.hours.position);
            adapter.hours.refreshList();
        }
    }

}
