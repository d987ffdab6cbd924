/*
 * Holds the URI of the platform telephony provider's carriers table, outside the status authority.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'carriers'
 */

public final class CarriersContract implements BaseColumns {

    public static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

}
