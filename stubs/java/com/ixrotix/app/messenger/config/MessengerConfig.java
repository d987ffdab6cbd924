package com.ixrotix.app.messenger.config;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the configuration holder of the messenger app, which is not part of this
 * repository and can't be had: DivideApplication's ":messenger" process branch creates it and
 * hands it configuration changes, which it keeps.
 */
public final class MessengerConfig {
    private static MessengerConfig instance;
    private Configuration configuration;

    private MessengerConfig(Context context) {
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MessengerConfig(context);
        }
    }

    public static synchronized MessengerConfig getInstance() {
        return instance;
    }

    public synchronized void onConfigurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
    }
}
