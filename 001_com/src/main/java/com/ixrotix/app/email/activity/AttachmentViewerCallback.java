package com.ixrotix.app.email.activity;

import ixrotix.app.FileViewerHandler;

/** Hears from the file viewer whether an attachment could be opened (see FileViewerHandler). */
class AttachmentViewerCallback extends FileViewerHandler {
    final MessageViewFragment fragment;

    AttachmentViewerCallback(MessageViewFragment fragment) {
        this.fragment = fragment;
    }
}
