package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.LiveFolders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;

/**
 * The rows of a live folder, read from the provider the folder's uri names.
 */
class LiveFolderAdapter extends CursorAdapter {
    private final LayoutInflater inflater;

    LiveFolderAdapter(Launcher launcher, ShortcutItemInfo info, Cursor cursor) {
        super(launcher, cursor, true);
        inflater = LayoutInflater.from(launcher);
    }

    static Cursor query(Launcher launcher, ShortcutItemInfo info) {
        return launcher.getContentResolver().query(info.uri, null, null, null, LiveFolders.NAME + " ASC");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(LAY.allapps_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewTag tag = new ViewTag();
        int name = cursor.getColumnIndex(LiveFolders.NAME);
        ((TextView) view).setText(name < 0 ? "" : cursor.getString(name));
        int id = cursor.getColumnIndex(LiveFolders._ID);
        tag.rowId = id < 0 ? 0 : cursor.getLong(id);
        int intent = cursor.getColumnIndex(LiveFolders.INTENT);
        String uri = intent < 0 ? null : cursor.getString(intent);
        if (uri != null) {
            try {
                tag.targetIntent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                tag.targetIntent = null;
            }
        }
        tag.useFolderIntent = tag.targetIntent == null;
        view.setTag(tag);
    }

    /** Closes the cursor once the folder is left. */
    void cleanup() {
        changeCursor(null);
    }
}
