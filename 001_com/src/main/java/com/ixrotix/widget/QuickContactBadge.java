package com.ixrotix.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The contact picture of a sender; it knows the contact it stands for, when there is one. */
public class QuickContactBadge extends ImageView {
    private Uri contactUri;

    public QuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public void assignContactUri(Uri uri) {
        contactUri = uri;
    }
}
