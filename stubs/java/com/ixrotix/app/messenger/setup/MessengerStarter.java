package com.ixrotix.app.messenger.setup;

import android.content.Context;

/**
 * Stand-in for the start-up step of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerStarter {
    public static synchronized void start(Context context) {
    }
}
