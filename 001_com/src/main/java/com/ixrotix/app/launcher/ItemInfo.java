package com.ixrotix.app.launcher;

import android.content.ContentValues;

/**
 * An item of the home screen as stored in the favorites table: where it sits (container, screen,
 * cell and span) and what it is (itemType: 0 application, 1 shortcut, 2 user folder, 3 live folder,
 * 5 app widget).
 */
class ItemInfo {
    static final long NO_ID = -1;
    /** The container id of items that sit on the workspace itself. */
    static final long CONTAINER_DESKTOP = -100;

    long id = NO_ID;
    int itemType;
    long container = NO_ID;
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;
    CharSequence title;

    ItemInfo() {
    }

    /** Writes the columns every item has. */
    void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    /** Folders add their columns here. */
    void saveToValues(ContentValues values) {
        onAddToDatabase(values);
    }

    /** The full row of the item: widgets add their columns here; the model writes through this. */
    void writeToValues(ContentValues values) {
        saveToValues(values);
    }

    /** Drops the references to views once the item leaves the screen. */
    void unbind() {
    }
}
