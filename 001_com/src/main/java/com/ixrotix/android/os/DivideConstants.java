package com.ixrotix.android.os;

public class DivideConstants {
    /**
     * Not final, so readers see the current value rather than an inlined constant.
     */
    public static int MODE_FIRST = 0;
    public static int MODE_SECOND = 1;
}
