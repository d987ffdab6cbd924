package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsFour {

    /**
     * Compile-time constant, inlined into callers; changing it requires recompiling them.
     */
    public static final int firstId = 2130838165;

}
