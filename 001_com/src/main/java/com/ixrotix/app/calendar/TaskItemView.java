package com.ixrotix.app.calendar;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the task list: a box that selects the task, and its title.
 */
public class TaskItemView extends LinearLayout {
    long taskId;
    final CheckBox checkBox;
    final TextView titleView;

    public TaskItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        checkBox = new CheckBox(context);
        checkBox.setFocusable(false);
        titleView = new TextView(context);
        titleView.setPadding(8, 16, 8, 16);
        addView(checkBox);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
