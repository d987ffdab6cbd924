package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Integer resources (activation progress values) and the activation theme.
 */
public final class IntegerIds {
    public static final int progress_finished = R.integer.progress_finished;
    public static final int progress_finishing = R.integer.progress_finishing;
    public static final int progress_get_policy = R.integer.progress_get_policy;
    public static final int progress_phone_verification = R.integer.progress_phone_verification;
    public static final int theme = R.style.ActivationTheme;
}
