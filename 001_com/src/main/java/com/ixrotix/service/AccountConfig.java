package com.ixrotix.service;

import android.content.Context;

/**
 * Writes the account's activation state into AppPreferences.
 */
public class AccountConfig extends AppPreferences {

    public AccountConfig(Context context) {
        super(context);
    }

    public void setActivationState(String state) {
        setActivationStep(state);
    }
}
