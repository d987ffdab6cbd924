package com.ixrotix.app.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text of a message list row (subject or snippet), cut at its end. */
public class TextViewSnippet extends TextView {
    public TextViewSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
