package com.ixrotix.service;

import android.content.Context;

/**
 * The activation step stored in AppPreferences, read as a state.
 */
public class ActivationState extends AppPreferences {

    public static final String ACTIVATED = ActivationSteps.stepFinished;

    public ActivationState(Context context) {
        super(context);
    }

    /** Activation has begun and not finished. */
    public boolean isInProgress() {
        String step = getActivationStep();
        return !step.equals(ActivationSteps.stepNotActivated) && !step.equals(ActivationSteps.stepFinished);
    }
}
