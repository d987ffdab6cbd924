/*
 * When run, writes the held values into every row the given URI addresses; the null selection
 * applies no filter. Being a Runnable, it can be handed to a thread or a handler.
 */
package com.ixrotix.app.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

final class ContentUpdateTask implements Runnable {
    final ContentResolver resolver;
    final Uri uri;
    final ContentValues values;

    ContentUpdateTask(ContentResolver contentResolver, Uri uri, ContentValues contentValues) {
        this.resolver = contentResolver;
        this.uri = uri;
        this.values = contentValues;
    }

    @Override
    public void run() {
        this.resolver.update(this.uri, this.values, null, null);
    }
}
