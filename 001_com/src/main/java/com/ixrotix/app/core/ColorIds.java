package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Colours of the activation screens.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int primaryColor = R.color.primaryColor;
    public static final int secondaryColor = R.color.secondaryColor;
}
