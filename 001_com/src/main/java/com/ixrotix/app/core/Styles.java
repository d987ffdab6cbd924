package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Styles of the activation screens.
 */
public final class Styles {
    public static final int activationTheme = R.style.ActivationTheme;
}
