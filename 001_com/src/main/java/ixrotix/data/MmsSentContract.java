/*
 * Holds the parsed URI of the sent folder under the etp.mms authority.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'sent'
 */

public final class MmsSentContract implements MmsColumns {

    public static final Uri MMS_SENT_URI = Uri.parse("content://etp.mms/sent");

}
