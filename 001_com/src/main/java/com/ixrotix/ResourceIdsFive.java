package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsFive {

    /**
     * Compile-time constants are inlined into callers, so changes need those recompiled.
     */
    public static final int firstId = 2130903143;

    public static final int secondId = 2130903144;

    public static final int thirdId = 2130903374;

    public static final int fourthId = 2130903378;

}
