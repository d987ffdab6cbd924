/*
 * Stores a folder as an item record: it holds ShortcutInfo children in an untyped list, sets
 * itemType 2, and adds the title to the saved values after the base fields.
 */
package com.ixrotix.app.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

class FolderInfo extends ItemInfo {
    ArrayList items;
    FolderInfo() {
        items = new ArrayList();
        itemType = 2;
    }

    public void addItem(ShortcutInfo shortcutinfo) {
        items.add(shortcutinfo);
    }

    public void removeItem(ShortcutInfo shortcutinfo) {
        items.remove(shortcutinfo);
    }

    @Override
    void saveToValues(ContentValues contentvalues) {
        super.saveToValues(contentvalues);
        // title must be non-null here, since toString is called on it.
        contentvalues.put("title", title.toString());
    }
}
