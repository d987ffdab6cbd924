package com.ixrotix.app.email.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows the sync progress and status text of MailboxList from any thread; the views are touched
 * on the main looper.
 */
class MailboxStatusHandler extends Handler {
    final MailboxList mailboxList;

    MailboxStatusHandler(MailboxList mailboxList) {
        super(Looper.getMainLooper());
        this.mailboxList = mailboxList;
    }

    void setProgressVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mailboxList.progressBar != null) {
                    mailboxList.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /** A null text hides the status line. */
    void setStatusText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mailboxList.subtitleView != null) {
                    mailboxList.subtitleView.setText(text);
                    mailboxList.subtitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
}
