/*
 * Binder that hides any view with the hidden item id instead of filling it from the cursor.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.ixrotix.app.email.ViewIds;

/**
 * 隐藏特定视图的绑定器.
 */
class HideViewBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int id = view.getId();

        if (id == ViewIds.hidden_item_view) {
            view.setVisibility(View.GONE);
        } else {
            // Returning false lets SimpleCursorAdapter bind this view the default way, while true
            // means it was handled here.
            return false;
        }

        return true;
    }
}
