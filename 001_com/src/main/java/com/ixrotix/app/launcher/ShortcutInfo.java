package com.ixrotix.app.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A shortcut or an application on the home screen or in a user folder: the intent it starts, its
 * label and its icon.
 */
class ShortcutInfo extends ItemInfo {
    /** The mail shortcut, whose icon carries the unread count on tablets. */
    static ShortcutInfo emailShortcut;

    Intent intent;
    CharSequence label;
    Bitmap icon;

    ShortcutInfo() {
        itemType = 1;
    }

    /** The stored icon, or the one the icon cache (if any) has for the intent. */
    Bitmap getIcon(AppListListener iconCache) {
        if (icon == null && iconCache != null) {
            icon = iconCache.getIcon(intent);
        }
        return icon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title == null ? null : title.toString());
        values.put("intent", intent == null ? null : intent.toUri(0));
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("iconType", 1);
            values.put("icon", out.toByteArray());
        }
    }

    @Override
    public String toString() {
        return "Shortcut(title=" + title + ")";
    }
}
