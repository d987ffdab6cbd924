package com.ixrotix.app.email.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrotix.app.email.mail.MailAddress;

/**
 * One address of a recipient line of the message view: shows the display name and reports a tap
 * to the callback. left/top/width/height are its place in EmailAddrViewContainer's layout.
 */
public class EmailAddrTextView extends TextView implements View.OnClickListener {
    int left;
    int top;
    int width;
    int height;
    private MailAddress address;
    private MessageSelectionCallback callback = new EmptyMessageSelectionCallback(this);

    public EmailAddrTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setAddress(MailAddress address) {
        this.address = address;
        setText(address.getDisplayName());
    }

    public void setCallback(MessageSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.onMessageSelected(address);
    }
}
