package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/**
 * List 4 resource IDs.
 */
public final class ResourceIdsQuad
{
    /**
     * Each value must match the ID in the packaged resources, or lookups break.
     */
    public static final int first = 0x7f09003a;

    public static final int second = 0x7f090033;

    public static final int third = 0x7f090034;

    public static final int fourth = 0x7f090005;

    /** Text colour of the caller name in the incoming-call overlay. */
    public static final int textColor = R.color.contacts_callerTextColor;
}
