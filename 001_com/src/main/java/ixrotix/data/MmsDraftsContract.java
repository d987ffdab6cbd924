/*
 * Holds the parsed URI of the drafts folder under the etp.mms authority.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'drafts'
 */

public final class MmsDraftsContract implements MmsColumns {

    public static final Uri MMS_DRAFTS_URI = Uri.parse("content://etp.mms/drafts");

}
