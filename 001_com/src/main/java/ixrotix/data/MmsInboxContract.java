/*
 * Holds the parsed URI of the inbox folder under the etp.mms authority.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'inbox'
 */

public final class MmsInboxContract implements MmsColumns {

    public static final Uri MMS_INBOX_URI = Uri.parse("content://etp.mms/inbox");

}
