package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsOne {

    /**
     * Compile-time constants are inlined into callers, so changes need those recompiled.
     */
    public static final int firstId = 2130968633;

    public static final int secondId = 2130968634;

}
