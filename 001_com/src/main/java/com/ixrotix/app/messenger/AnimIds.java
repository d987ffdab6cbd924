package com.ixrotix.app.messenger;

import com.ixrotix.divide.enterprise.R;

/** Transitions from the SMS popup to the conversation. */
public final class AnimIds {
    public static final int enter = R.anim.messenger_popup_enter;
    public static final int exit = R.anim.messenger_popup_exit;

    private AnimIds() {
    }
}
