/*
 * Builds the rate URI by appending the rate segment to MmsContract.MMS_URI.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'mms/rate'
 */

public final class MmsRateContract {

    public static final Uri MMS_RATE_URI = Uri.withAppendedPath(MmsContract.MMS_URI, "rate");

}
