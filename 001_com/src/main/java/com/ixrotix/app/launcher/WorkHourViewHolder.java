/*
 * Caches the child views of one work-hour row together with the list position that the row
 * currently shows.
 */
package com.ixrotix.app.launcher;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public final class WorkHourViewHolder {

    CheckBox activeBox;
    TextView startView;
    TextView endView;
    TextView daysView;
    Button deleteButton;

    int position;
}
