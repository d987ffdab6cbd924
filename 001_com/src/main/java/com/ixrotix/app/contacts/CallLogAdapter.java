package com.ixrotix.app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Rows of the call log: the caller's name (or number), then the number, the kind of call and
 * when it was made.
 */
final class CallLogAdapter extends ResourceCursorAdapter {

    static final String[] PROJECTION = {"_id", "number", "date", "duration", "type", "name", "calllog_roletype"};

    private boolean loading = true;

    CallLogAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, null, 0);
    }

    /** While loading, the list counts as not empty, so the empty view stays hidden. */
    void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isEmpty() {
        return !loading && super.isEmpty();
    }

    void updateCursor(Cursor cursor) {
        changeCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String number = cursor.getString(1);
        String name = cursor.getString(5);
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? number : name);
        String kind;
        switch (cursor.getInt(4)) {
            case Calls.INCOMING_TYPE: kind = "\u2199"; break;
            case Calls.OUTGOING_TYPE: kind = "\u2197"; break;
            default: kind = "\u2716"; break;
        }
        CharSequence when = DateUtils.getRelativeTimeSpanString(cursor.getLong(2));
        ((TextView) view.findViewById(android.R.id.text2)).setText(kind + " " + number + "  " + when);
    }
}
