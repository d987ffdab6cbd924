package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Colours of the account-creation screen.
 */
public final class Colors {
    public static final int titleText = R.color.titleText;
}
