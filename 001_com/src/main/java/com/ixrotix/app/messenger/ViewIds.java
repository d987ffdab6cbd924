package com.ixrotix.app.messenger;

import com.ixrotix.divide.enterprise.R;

/** View ids of the messenger's SMS popup. */
public final class ViewIds {
    public static final int cancelButton = R.id.cancelButton;
    public static final int charCount = R.id.charCount;
    public static final int contactText = R.id.contactText;
    public static final int dateText = R.id.dateText;
    public static final int dismissButton = R.id.dismissButton;
    public static final int editButton = R.id.editButton;
    public static final int messageScroll = R.id.messageScroll;
    public static final int messageText = R.id.messageText;
    public static final int placeholder = R.id.placeholder;
    public static final int popupIcon = R.id.popupIcon;
    public static final int replyButton = R.id.replyButton;
    public static final int replyInput = R.id.replyInput;
    public static final int replyLayout = R.id.replyLayout;
    public static final int sendButton = R.id.sendButton;

    private ViewIds() {
    }
}
