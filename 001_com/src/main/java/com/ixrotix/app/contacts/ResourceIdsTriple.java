/*
 * Three resource ID constants, which are inlined at compile time wherever they are read.
 */
package com.ixrotix.app.contacts;

/**
 * List 3 resource IDs.
 */

public final class ResourceIdsTriple
{
    public static final int first = 0x7f0e0027;

    public static final int second = 0x7f0e000b;

    public static final int third = 0x7f0e0006;
}
