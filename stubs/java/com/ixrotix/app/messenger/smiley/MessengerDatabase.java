package com.ixrotix.app.messenger.smiley;

import android.content.Context;

/**
 * Stand-in for the database creation of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerDatabase {
    public static synchronized void createDatabase(Context context) {
    }
}
