/*
 * A SimpleCursorAdapter that installs HideViewBinder. Views with the hidden item id are hidden,
 * and every other view binds the default way.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class CursorAdapterWithBinder extends SimpleCursorAdapter {

    /**
     * 构造CursorAdapter.
     */
    public CursorAdapterWithBinder(Context context, int layout, Cursor c,
                                   String[] from, int[] to) {
        super(context, layout, c, from, to);
        setViewBinder(new HideViewBinder());
    }
}
