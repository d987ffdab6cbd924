package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs for people rows under the etp.contacts authority; the _ID column name comes from
 * BaseColumns.
 */
public final class PeopleContract implements BaseColumns {

    /**
     * The content:// style URI for this table.
     */
    public static final Uri peopleUri = Uri.parse("content://etp.contacts/people");

    /**
     * A content URI for filtering the People table.
     */
    public static final Uri peopleFilterUri = Uri.parse("content://etp.contacts/people/filter");

    /**
     * The content:// style URI for the table that holds deleted contacts.
     */
    public static final Uri deletedPeopleUri = Uri.parse("content://etp.contacts/deleted_people");

    /**
     * A content URI for filtering the People table on emails or IM addresses.
     */
    public static final Uri peopleEmailOrImFilterUri =
        Uri.parse("content://etp.contacts/people/with_email_or_im_filter");

    private static final String[] idProjection = {PeopleContract._ID};
}
