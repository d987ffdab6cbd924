package com.ixrotix.app.messenger;

import com.ixrotix.divide.enterprise.R;

/** Drawables of the messenger's SMS popup. */
public final class DrawableIds {
    public static final int popupBackground = R.drawable.messenger_popup_background;
    public static final int popupIcon = R.drawable.messenger_popup_icon;

    private DrawableIds() {
    }
}
