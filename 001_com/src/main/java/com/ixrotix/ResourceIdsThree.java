package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsThree {

    /**
     * Compile-time constants are inlined into callers, so changes need those recompiled.
     */
    public static final int firstId = 2131230722;

    public static final int policyWidgetEnabled = 2131230721;

    public static final int restrictedTheme = 2131230723;

}
