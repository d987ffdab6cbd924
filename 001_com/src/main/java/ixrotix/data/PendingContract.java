package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'pending'
 */

public final class PendingContract implements BaseColumns {

    public static final Uri PENDING_URI = Uri.withAppendedPath(MmsSmsContract.MMS_SMS_URI, "pending");

}
