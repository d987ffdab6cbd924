package com.ixrotix.app.messenger;

import android.content.Context;

/**
 * Stand-in for the initialiser of the messenger app, which is not part of this repository and can't be
 * had: DivideApplication's ":messenger" process branch calls it. It does nothing here.
 */
public final class MessengerInitializer {
    public static synchronized void init(Context context) {
    }
}
