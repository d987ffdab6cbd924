package com.ixrotix.app.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.data.TaskUris;

/**
 * A task as the task screens edit it, stored in the task table (TaskDatabaseHelper): title is
 * subject, description body, endTime dueDate, the original times the UTC dates, allDay the
 * reminder switch, status the importance, priority the sensitivity, repeat the rrule, completed
 * complete, visible the opposite of deleted and dirty _sync_dirty (set by every change).
 */
public class TaskRecord {
    static final String[] PROJECTION = {"_id", "subject", "body", "complete", "startDate", "dueDate",
            "reminderTime", "reminderSet", "importance", "rrule", "utcStartDate", "utcDueDate", "sensitivity",
            "deleted", "_sync_dirty", "serverId"};
    private static final String[] REPEAT_RULES = {null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY"};

    public long id = -1;
    public String title;
    public String description;
    public Long startTime;
    public Long endTime;
    public Long reminderTime;
    public Long originalStartTime;
    public Long originalEndTime;
    public int allDay;
    public int status = 1;
    public int repeat = -1;
    public int modified;
    public int completed;
    public int priority;
    public int visible = 1;
    public int dirty;

    public static long now() {
        return System.currentTimeMillis();
    }

    private static Long getLong(Cursor c, int column) {
        return c.isNull(column) ? null : c.getLong(column);
    }

    public static TaskRecord load(Context context, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(TaskUris.CONTENT_URI, id),
                PROJECTION, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            TaskRecord t = new TaskRecord();
            t.id = c.getLong(0);
            t.title = c.getString(1);
            t.description = c.getString(2);
            t.completed = c.getInt(3);
            t.startTime = getLong(c, 4);
            t.endTime = getLong(c, 5);
            t.reminderTime = c.isNull(6) ? null : Long.valueOf(c.getString(6));
            t.allDay = c.getInt(7);
            t.status = c.getInt(8);
            t.repeat = 0;
            for (int i = 1; i < REPEAT_RULES.length; i++) {
                if (REPEAT_RULES[i].equals(c.getString(9))) t.repeat = i;
            }
            t.originalStartTime = getLong(c, 10);
            t.originalEndTime = getLong(c, 11);
            t.priority = c.getInt(12);
            t.visible = c.getInt(13) == 1 ? 0 : 1;
            t.dirty = c.getInt(14);
            return t;
        } finally {
            if (c != null) c.close();
        }
    }

    private static ContentValues values(TaskRecord t) {
        ContentValues cv = new ContentValues();
        cv.put("subject", t.title);
        cv.put("body", t.description);
        cv.put("complete", t.completed);
        cv.put("startDate", t.startTime);
        cv.put("dueDate", t.endTime);
        cv.put("utcStartDate", t.originalStartTime);
        cv.put("utcDueDate", t.originalEndTime);
        cv.put("reminderTime", t.reminderTime == null ? null : t.reminderTime.toString());
        cv.put("reminderSet", t.allDay);
        cv.put("importance", t.status);
        cv.put("sensitivity", t.priority);
        cv.put("rrule", t.repeat > 0 && t.repeat < REPEAT_RULES.length ? REPEAT_RULES[t.repeat] : null);
        cv.put("deleted", t.visible == 1 ? 0 : 1);
        cv.put("_sync_dirty", t.dirty != 0 || t.modified != 0 ? 1 : 0);
        return cv;
    }

    public static Uri insert(Context context, TaskRecord t) {
        Uri uri = context.getContentResolver().insert(TaskUris.CONTENT_URI, values(t));
        if (uri != null) {
            t.id = ContentUris.parseId(uri);
        }
        return uri;
    }

    public static int update(Context context, TaskRecord t) {
        return context.getContentResolver().update(ContentUris.withAppendedId(TaskUris.CONTENT_URI, t.id),
                values(t), null, null);
    }

    /** Marks the task as done (or not) at the given time; the change is synced. */
    static void setCompleted(Context context, long id, boolean done, long when) {
        ContentValues cv = new ContentValues();
        cv.put("complete", done ? 1 : 0);
        cv.put("dateComplete", done ? Long.valueOf(when) : null);
        cv.put("_sync_dirty", 1);
        context.getContentResolver().update(ContentUris.withAppendedId(TaskUris.CONTENT_URI, id), cv, null, null);
    }

    /**
     * Deletes a task: one the server knows is kept as deleted and dirty until the deletion is
     * synced, any other is removed at once.
     */
    public static void delete(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(TaskUris.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        cv.put("_sync_dirty", 1);
        if (context.getContentResolver().update(uri, cv, "serverId IS NOT NULL", null) == 0) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    /** Sets the alarm for the next reminder of a task not done yet, or clears it when none is left. */
    public static void reschedule(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, TaskActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent reminder = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Cursor c = context.getContentResolver().query(TaskUris.CONTENT_URI, new String[] {"reminderTime"},
                "reminderSet=1 AND complete=0 AND deleted=0 AND CAST(reminderTime AS INTEGER)>?",
                new String[] {Long.toString(now())}, "CAST(reminderTime AS INTEGER)");
        try {
            if (c != null && c.moveToFirst()) {
                alarms.set(AlarmManager.RTC_WAKEUP, Long.parseLong(c.getString(0)), reminder);
            } else {
                alarms.cancel(reminder);
            }
        } finally {
            if (c != null) c.close();
        }
    }
}
