package com.ixrotix.app.messenger.smiley;

import android.content.Context;

/**
 * Stand-in for the registration step of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerRegistrar {
    public static synchronized void register(Context context) {
    }
}
