package com.ixrotix.mail;

import android.content.Context;

/**
 * Stand-in for the process set-up of the mail app's library, which is not part of this
 * repository and can't be had: DivideApplication's ":mail" process branch calls it. It does
 * nothing here.
 */
public final class MailProcessSetup {
    public static void init(Context context) {
    }
}
