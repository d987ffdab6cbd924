package com.ixrotix.app.email.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** One attachment row of the message view, with its views. */
class AttachmentInfo {
    long attachmentId;
    String name;
    String contentType;
    long size;
    int type;
    byte[] content;
    ImageView iconView;
    Button openButton;
    Button uploadButton;
    ProgressBar progressView;
    TextView sizeView;

    /** While downloading the progress shows instead of the size and the buttons are off. */
    void setDownloading(boolean downloading) {
        progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        sizeView.setVisibility(downloading ? View.GONE : View.VISIBLE);
        openButton.setEnabled(!downloading);
        uploadButton.setEnabled(!downloading);
    }

    /** 100 ends the download. */
    void setProgress(int progress) {
        progressView.setProgress(progress);
        if (progress >= 100) {
            setDownloading(false);
        }
    }
}
