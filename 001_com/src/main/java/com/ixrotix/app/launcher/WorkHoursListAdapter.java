/*
 * Binds each work-hours JSON entry to a row that shows its start and end time, its weekday labels
 * and its active state. New rows get a holder and click listeners once, and recycled rows reuse
 * them. The holder's position is refreshed on every bind so that listeners act on the row's
 * current entry. The constructor also stores the context in the shared work-hours state, where the
 * click handling reads it to build dialogs.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ixrotix.util.EtpLog;

class WorkHoursListAdapter extends ArrayAdapter implements View.OnClickListener {


    private LayoutInflater inflater;
    final WorkHours hours;

    public WorkHoursListAdapter(WorkHours work, Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        hours = work;
        EtpLog.info("Launcher.WorkHour", "WorkhoursListAdapter constructor run");
        hours.context = context;
        inflater = LayoutInflater.from(context);
        EtpLog.info("Launcher.WorkHour", "length of object: " + objects.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        WorkHourViewHolder holder;

        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied.
            view = inflater.inflate(LAY.workhours_list_entry, null);
            // Listeners are attached only to new rows. The position argument is passed in, but
            // clicks read holder.position instead.
            view.setOnClickListener(new RowClickListener(this, position));

            // well set up the ViewHolder
            holder = new WorkHourViewHolder();


            holder.activeBox = (CheckBox) view.findViewById(ViewIds.workhour_active);
            holder.activeBox.setOnClickListener(new WorkHoursClickListener(this, position));

            holder.startView = (TextView) view.findViewById(ViewIds.workhour_start_time);
            holder.startView.setOnClickListener(new WorkHoursClickListener(this, position));

            holder.endView = (TextView) view.findViewById(ViewIds.workhour_end_time);
            holder.endView.setOnClickListener(new WorkHoursClickListener(this, position));

            holder.daysView = (TextView) view.findViewById(ViewIds.workhour_days);
            holder.daysView.setOnClickListener(new WorkHoursClickListener(this, position));

            holder.deleteButton = (Button) view.findViewById(ViewIds.workhour_delete);
            holder.deleteButton.setOnClickListener(new WorkHoursClickListener(this, position));


            // store the holder with the view.
            view.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource
            // every time just use the viewHolder
            holder = (WorkHourViewHolder) view.getTag();
        }
        // Set on every bind, because a recycled view may have shown a different position before.
        holder.position = position;


        try {
            //get an array of the json elements
            JSONArray jsonArray = new JSONArray(hours.workHoursList.toString());

            String startTime = WorkHours.formatTwoDigits(jsonArray.getJSONObject(position).getInt("start_hour"))
                    + ":" + WorkHours.formatTwoDigits(jsonArray.getJSONObject(position).getInt("start_minute"));

            String endTime = WorkHours.formatTwoDigits(jsonArray.getJSONObject(position).getInt("end_hour"))
                    + ":" + WorkHours.formatTwoDigits(jsonArray.getJSONObject(position).getInt("end_minute"));

            SpannableStringBuilder weekdays = hours.buildWeekdayLabelsFromList(
                    hours.parseWeekdayList(jsonArray.getJSONObject(position).getString("weekdays")));


            holder.startView.setText(startTime);
            holder.endView.setText(endTime);
            holder.daysView.setText(weekdays);
            // Grey marks an entry whose weekdays string is exactly "[]", and any other value is
            // shown in blue.
            int textColor = (jsonArray.getJSONObject(position).getString("weekdays").equals("[]")) ? Color.GRAY : Color.BLUE;
            holder.daysView.setTextColor(textColor);
            holder.activeBox.setChecked(jsonArray.getJSONObject(position).getBoolean("activated"));

        } catch (JSONException e) {
            // On a parse failure the row keeps whatever texts it already had.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
    }

}
