package com.ixrotix.app.messenger.setup;

import android.content.Context;

/**
 * Stand-in for the set-up step of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerSetup {
    public static synchronized void setup(Context context) {
    }
}
