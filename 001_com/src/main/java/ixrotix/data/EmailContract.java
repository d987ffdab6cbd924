package ixrotix.data;

import android.net.Uri;

/**
 * Email URIs nest under ContactDataRoot.contentUri, and each one extends emailsUri by one segment.
 */
public final class EmailContract implements ContactDataColumns {

    /**
     * The content:// style URL for all email data records.
     */
    public static final Uri emailsUri = Uri.withAppendedPath(
            ContactDataRoot.contentUri,
            "emails");

    /**
     * The content:// style URL for looking up data rows by email address.
     */
    public static final Uri emailLookupUri = Uri.withAppendedPath(
            emailsUri,
            "lookup");

    /**
     * Resolves to the emails URI plus "/filter", alongside the lookup URI.
     */
    public static final Uri emailFilterUri = Uri.withAppendedPath(
            emailsUri,
            "filter");
}
