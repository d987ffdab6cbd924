package com.ixrotix.app.email.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/** Puts a loaded thumbnail on the attachment row at an index, on the main thread. */
class ThumbnailUpdater extends Handler {
    final MessageViewFragment fragment;

    ThumbnailUpdater(MessageViewFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    void setThumbnail(final int index, final Bitmap thumbnail) {
        post(new Runnable() {
            @Override
            public void run() {
                if (fragment.attachmentsList != null && index < fragment.attachmentsList.getChildCount()) {
                    AttachmentInfo info = (AttachmentInfo) fragment.attachmentsList.getChildAt(index).getTag();
                    info.iconView.setImageBitmap(thumbnail);
                }
            }
        });
    }
}
