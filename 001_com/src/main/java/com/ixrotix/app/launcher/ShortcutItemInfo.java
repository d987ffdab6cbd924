/*
 * Item info for a shortcut that has a URI, an optional intent and an optional icon resource,
 * written to database content values on top of the base fields.
 */
package com.ixrotix.app.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

class ShortcutItemInfo extends ItemInfo {
    Intent intent;
    Bitmap icon;
    Intent.ShortcutIconResource iconResource;
    Uri uri;
    int displayMode;

    ShortcutItemInfo() {
        // Every instance starts as item type 3.
        this.itemType = 3;
    }

    @Override
    void onAddToDatabase(ContentValues contentValues) {
        super.onAddToDatabase(contentValues);
        contentValues.put("title", this.title.toString());
        // title and uri must both be set, because toString is called on each.
        contentValues.put("uri", this.uri.toString());
        if (this.intent != null) {
            contentValues.put("intent", this.intent.toUri(0));
        }
        // iconType is always written as 0, and the icon bitmap is not written.
        contentValues.put("iconType", (Integer) 0);
        contentValues.put("displayMode", Integer.valueOf(this.displayMode));
        if (this.iconResource != null) {
            contentValues.put("iconPackage", this.iconResource.packageName);
            contentValues.put("iconResource", this.iconResource.resourceName);
        }
    }
}
