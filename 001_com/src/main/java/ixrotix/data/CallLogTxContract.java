/*
 * Holds the calllog_tx URI, which is StatusStore.STATUS_URI with the calllog_tx segment appended.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'calllog_tx'
 */

public final class CallLogTxContract implements BaseColumns {

    public static final Uri CALLLOG_TX_URI = Uri.withAppendedPath(StatusStore.STATUS_URI, "calllog_tx");

}
