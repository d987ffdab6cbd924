package ixrotix.provider;

import android.net.Uri;

/**
 * Data rows of the business contacts: contact_id, mimetype, data1 (value), data2 (type),
 * data3 (label), is_primary, is_super_primary.
 */
public final class ContactData {

    public static final Uri CONTENT_URI = Uri.parse("content://etp.com.android.contacts/data");

    private ContactData() {
    }
}
