/*
 * Holds one public content URI constant naming the sdkservice provider authority.
 */
package ixrotix.data;

import android.net.Uri;

public class SdkServiceContract {
	public static final Uri sdkServiceUri = Uri.parse("content://ixrotix.provider.sdkservice");
}
