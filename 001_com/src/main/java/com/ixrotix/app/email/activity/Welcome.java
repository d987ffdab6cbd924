package com.ixrotix.app.email.activity;

import android.app.Activity;

/**
 * The mail start screen under the name the message screens use. It is EtpWelcome: no account
 * leads to the account setup, otherwise the caller's list comes back.
 */
public class Welcome extends EtpWelcome {

    public static void start(Activity activity) {
        launch(activity);
    }

    public static void a(Activity activity) {
        launch(activity);
    }
}
