package com.ixrotix.app.email.service;

import android.content.Context;

import ixrotix.app.NotificationManager;

/** Mail notifications: viewing an account's messages clears its new-mail notification. */
public final class MailService {
    /** The new-mail notification of the mail app. */
    static final String NOTIFICATION_TAG = "com.ixrotix.app.email";
    static final int NOTIFICATION_NEW_MAIL = 1;

    private MailService() {
    }

    /** accountId -1 stands for all accounts; there is one new-mail notification for all. */
    public static void onAccountViewed(Context context, long accountId) {
        NotificationManager.getInstance2(context).cancel2(NOTIFICATION_TAG, NOTIFICATION_NEW_MAIL);
    }
}
