/*
 * Holds the parsed URI of the outbox folder under the etp.mms authority.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'outbox'
 */

public final class MmsOutboxContract implements MmsColumns {

    public static final Uri MMS_OUTBOX_URI = Uri.parse("content://etp.mms/outbox");

}
