package com.ixrotix.service;

import android.content.Context;

import com.ixrotix.providers.EtpKeyProvider;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up: the state that a finished activation leaves, set the way the app's own code sets
 * it (FinishActivationRunnable.prepareKeys, CreateAccount.applyComponentState), through the real
 * EtpKeyProvider and AppPreferences. The licence check is not passed: tests begin behind it.
 */
public final class Workspace {

    /** The database key that the tests' workspace is unlocked with. */
    public static final String KEY = "8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92";

    private Workspace() {
    }

    /** Activated and unlocked, in business mode. */
    public static Context activate() {
        Context context = RuntimeEnvironment.getApplication();
        new AccountConfig(context).setActivationState(ActivationState.ACTIVATED);
        return unlock();
    }

    /** Keys stored and logged in, no screen lock; not activated unless activate() said so. */
    public static Context unlock() {
        Context context = RuntimeEnvironment.getApplication();
        EtpKeyProvider.saveCredentials(context, KEY, "", "");
        EtpKeyProvider.login(context, "", false, null);
        return context;
    }
}
