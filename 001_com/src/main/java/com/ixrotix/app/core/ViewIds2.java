/*
 * Holds a single integer view resource id as a compile-time constant.
 */
package com.ixrotix.app.core;

public final class ViewIds2 {
    public static final int resId=2131230728;
}
