package com.ixrotix.app.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * The task list's rows, with the set of tasks the user selected; done tasks are struck through.
 * The list is loaded again whenever the tasks change.
 */
class TaskAdapter extends CursorAdapter {
    private final TaskActivity activity;
    private final Set<Long> selectedIds = new HashSet<Long>();

    TaskAdapter(TaskActivity activity) {
        super(activity, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.activity = activity;
    }

    Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /** Loads the tasks again. */
    void refresh() {
        new TaskLoader(activity).execute();
    }

    @Override
    protected void onContentChanged() {
        refresh();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new TaskItemView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TaskItemView item = (TaskItemView) view;
        item.taskId = cursor.getLong(0);
        item.titleView.setText(cursor.getString(1));
        boolean done = cursor.getInt(3) == 1;
        int flags = item.titleView.getPaintFlags();
        item.titleView.setPaintFlags(done ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        item.checkBox.setOnCheckedChangeListener(null);
        item.checkBox.setChecked(selectedIds.contains(item.taskId));
        item.checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
                if (checked) {
                    selectedIds.add(item.taskId);
                } else {
                    selectedIds.remove(item.taskId);
                }
                activity.setPanelVisible(!selectedIds.isEmpty());
            }
        });
    }
}
