package com.ixrotix.app.messenger;

import com.ixrotix.divide.enterprise.R;

/** Layouts of the messenger's SMS popup. */
public final class LayoutIds {
    public static final int popupDialog = R.layout.messenger_popup_dialog;
    public static final int popupFullScreen = R.layout.messenger_popup_full_screen;

    private LayoutIds() {
    }
}
