/*
 * Four resource ID constants; as static final ints they are inlined into any code that reads them.
 */
package com.ixrotix.app.contacts;

/**
 * List 4 resource IDs.
 */
public final class ResourceIdsQuadAlt
{
    public static final int first = 0x7f0f0006;

    public static final int second = 0x7f0f0005;

    public static final int third = 0x7f0f0004;

    public static final int fourth = 0x7f0f0007;
}
