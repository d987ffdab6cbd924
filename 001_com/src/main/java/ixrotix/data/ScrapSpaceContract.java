/*
 * Holds the parsed scrapSpace URI under the etp.mms authority.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'scrapspace'
 */
public final class ScrapSpaceContract {

    public static final Uri SCRAP_SPACE_URI = Uri.parse("content://etp.mms/scrapSpace");

}
