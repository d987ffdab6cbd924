/*
 * Holds the network-usage URI, which is StatusStore.STATUS_URI with the network segment appended;
 * StatusStore inserts into it, queries it and clears it.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'network'
 */

public final class NetworkContract implements BaseColumns {

    public static final Uri NETWORK_URI = Uri.withAppendedPath(StatusStore.STATUS_URI, "network");

}
