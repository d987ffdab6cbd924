/*
 * When run, deletes every row the given URI addresses through the resolver; the null selection and
 * arguments apply no further filter.
 */
package com.ixrotix.app.launcher;

import android.content.ContentResolver;
import android.net.Uri;

final class ContentDeleteTask implements Runnable {
    final ContentResolver resolver;
    final Uri uri;

    ContentDeleteTask(ContentResolver contentResolver, Uri uri) {
        this.resolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.resolver.delete(this.uri, null, null);
    }
}
