package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'calllog'
 */

public final class CallLogContract implements BaseColumns {

    public static final Uri CALLLOG_URI = Uri.withAppendedPath(StatusStore.STATUS_URI, "calllog");

}
