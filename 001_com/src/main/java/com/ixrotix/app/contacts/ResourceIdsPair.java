/*
 * Two compile-time resource ID constants; code refers to them by field name.
 */
package com.ixrotix.app.contacts;

/**
 * List 2 resource IDs.
 */
public final class ResourceIdsPair
{
    public static final int first = 0x7f0a001f;

    public static final int second = 0x7f0a001e;
}
