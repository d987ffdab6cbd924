/*
 * Holds a single integer attribute resource id as a compile-time constant.
 */
package com.ixrotix.app.core;

public final class AttrIds {
    public static final int attrResId=2130772014;
}
