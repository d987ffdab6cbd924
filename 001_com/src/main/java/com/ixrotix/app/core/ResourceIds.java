/*
 * Gathers three integer resource ids written as literals, plus the restricted_mnc_codes array id.
 */
package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

public final class ResourceIds {
    public static final int firstResId=2131623947;
    public static final int secondResId=2131623936;
    public static final int thirdResId= 2131623948;
    /**
     * Unlike the literals above, this id is read from the generated R class.
     */
    public static final int RESTRICTED_MNC_CODES = R.array.restricted_mnc_codes;
}
