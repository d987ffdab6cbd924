package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;

/**
 * The mail app's start (the launcher's mail icon). It runs EtpWelcome's start, which begins the
 * account setup when there is no account; with an account it opens that account's inbox list.
 */
public class Welcome extends EtpWelcome {

    public static void start(Activity activity) {
        launch(activity);
    }

    public static void a(Activity activity) {
        launch(activity);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, Welcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long accountId = EmailContent.Account.getDefaultAccountId(this);
        if (accountId != -1) {
            startActivity(MessageListFragment.createIntent(this, accountId,
                    Mailbox.findMailboxIdForAccount(this, accountId, 0), 0, 0));
        }
    }
}
