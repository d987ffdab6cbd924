/*
 * Builds content URIs for the favorites table, each carrying a notify query flag.
 */
package com.ixrotix.app.launcher;

import android.net.Uri;

public final class Favorites implements FavoritesColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixrotix.app.launcher.settings/favorites?notify=true");
    static final Uri CONTENT_URI_NO_NOTIFY = Uri.parse("content://com.ixrotix.app.launcher.settings/favorites?notify=false");

    /**
     * The id becomes a path segment: id 5 with false gives .../favorites/5?notify=false.
     */
    static Uri getItemUri(long j, boolean z) {
        return Uri.parse("content://com.ixrotix.app.launcher.settings/favorites/" + j + "?notify=" + z);
    }
}
