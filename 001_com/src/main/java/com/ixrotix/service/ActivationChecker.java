package com.ixrotix.service;

import android.content.Context;

/**
 * The activation check of the boot receiver: the activation step stored in AppPreferences.
 */
public class ActivationChecker extends AppPreferences {

    public ActivationChecker(Context context) {
        super(context);
    }
}
