package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AggregationExceptionsContract implements BaseColumns {

    /**
     * The content:// style URI for this table.
     */
    public static final Uri aggregationExceptionsUri =
            Uri.withAppendedPath(ContactsAuthority.authorityUri, "aggregation_exceptions");
}
