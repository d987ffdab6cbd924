/*
 * Records the tapped row's list position as the selected work hour. The position is read from the
 * row's holder at click time, so recycled rows report their current position.
 */
package com.ixrotix.app.launcher;

import android.view.View;

import ixrotix.util.EtpLog;

class RowClickListener implements View.OnClickListener {

    final WorkHoursListAdapter adapter;

    //constructor
    RowClickListener(WorkHoursListAdapter list, int position) {

        super();
        adapter = list;
    }

    @Override
    public void onClick(View view) {
        WorkHourViewHolder holder = (WorkHourViewHolder) view.getTag();
        EtpLog.info("Launcher.WorkHour", String.valueOf(holder.position));
        adapter.hours.position = holder.position;
    }
}
