package com.ixrotix.app.contacts;

/**
 * List a single resource ID.
 */

public final class ResourceIdsSingle
{
    /**
     * Must match the ID in the packaged resources, or lookups hit the wrong resource.
     */
    public static final int id = 0x7f040016;
}
