package com.ixrotix.app.email.activity;

import android.database.ContentObserver;

/** Reloads the shown message when its rows change (flags, body, attachments). */
class LocalCursorObserver extends ContentObserver {
    final MessageViewFragment fragment;
    final ThumbnailUpdater thumbnailUpdater;

    LocalCursorObserver(MessageViewFragment fragment, ThumbnailUpdater thumbnailUpdater) {
        super(new android.os.Handler(android.os.Looper.getMainLooper()));
        this.fragment = fragment;
        this.thumbnailUpdater = thumbnailUpdater;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.getActivity() != null && fragment.message != null && fragment.messageLoadTask == null) {
            fragment.messageLoadTask = new MessageLoadTask(fragment, fragment.messageId, false);
            fragment.messageLoadTask.execute();
        }
    }
}
