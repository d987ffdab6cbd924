package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsThree {

    /**
     * Compile-time constants are inlined into callers, so changes need those recompiled.
     */
    public static final int firstId = 2131230722;

    public static final int secondId = 2131230721;

    public static final int thirdId = 2131230723;

}
