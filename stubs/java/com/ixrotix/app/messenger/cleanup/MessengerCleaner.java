package com.ixrotix.app.messenger.cleanup;

import android.content.Context;

/**
 * Stand-in for the clean-up step of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerCleaner {
    public static synchronized void clean(Context context) {
    }
}
