package com.ixrotix.app.calendar;

import android.view.KeyEvent;
import android.view.View;

/**
 * The Enter key in the quick-add field adds the task.
 */
class KeyListener implements View.OnKeyListener {
    private final TaskActivity activity;

    KeyListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.addTaskFromInput();
        }
        return true;
    }
}
