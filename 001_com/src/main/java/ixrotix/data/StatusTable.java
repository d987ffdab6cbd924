package ixrotix.data;

import android.net.Uri;

/**
 * Status of the business contacts provider: one row, column "status", 0 when the contacts can be
 * used. Setting it to 1 asks the provider to try again.
 */
public final class StatusTable {

    public static final Uri CONTENT_URI = Uri.parse("content://etp.com.android.contacts/provider_status");

    private StatusTable() {
    }
}
