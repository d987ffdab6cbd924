package com.ixrotix.app.messenger;

import com.ixrotix.divide.enterprise.R;

/** Strings of the messenger's SMS popup. */
public final class StringIds {
    public static final int messageSent = R.string.messenger_message_sent;

    private StringIds() {
    }
}
