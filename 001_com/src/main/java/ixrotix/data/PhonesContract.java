package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs for phone rows, under the same etp.contacts authority as people.
 */
public final class PhonesContract implements BaseColumns {
    public static final Uri phonesUri = Uri.parse("content://etp.contacts/phones");

    /**
     * A content URI for filtering the Phones table.
     */
    public static final Uri phonesFilterUri = Uri.parse("content://etp.contacts/phones/filter");
}
