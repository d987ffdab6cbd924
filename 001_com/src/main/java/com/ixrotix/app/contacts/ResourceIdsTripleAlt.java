/*
 * Three resource ID constants; each value also appears inside StyleableIds.fifthSet.
 */
package com.ixrotix.app.contacts;

/**
 * List 3 resource IDs.
 */
 
public final class ResourceIdsTripleAlt
{
    public static final int first = 0x7f010062;

    public static final int second = 0x7f01006d;

    public static final int third = 0x7f010067;
}
