package com.ixrotix.app.calendar;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * Deletes several selected tasks off the UI thread, then reports how many went.
 */
class FlyBackAnimator extends AsyncTask<Void, Void, Integer> {
    private final TaskActivity activity;
    private final Set<Long> ids;

    FlyBackAnimator(TaskActivity activity, Set<Long> ids) {
        this.activity = activity;
        this.ids = new HashSet<Long>(ids);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        for (long id : ids) {
            TaskRecord.delete(activity, id);
        }
        return ids.size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        Toast.makeText(activity, String.format(activity.getResources().getQuantityString(PluralIds.tasks_deleted, count),
                count), Toast.LENGTH_SHORT).show();
        activity.setPanelVisible(false);
    }
}
