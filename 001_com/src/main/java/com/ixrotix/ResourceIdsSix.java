package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsSix {

    /**
     * Compile-time constant, inlined into callers; changing it requires recompiling them.
     */
    public static final int firstId = 2131034129;

}
