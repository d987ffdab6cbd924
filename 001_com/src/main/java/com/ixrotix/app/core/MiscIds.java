package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Plural resources of the activation count-down.
 */
public final class MiscIds {
    public static final int miscId = R.plurals.activation_countdown;
}
