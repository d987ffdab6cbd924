package com.ixrotix.app.email.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.app.Activity;

/** The debug screen behind the D-E-B-U-G keys of MailboxList: the accounts and the sync state. */
public class Debug extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("accounts: " + EmailContent.countRows(this, EmailContent.Account.CONTENT_URI, null, null)
                + "\nsync active: " + Email.isSyncActive());
        setContentView(text);
    }
}
