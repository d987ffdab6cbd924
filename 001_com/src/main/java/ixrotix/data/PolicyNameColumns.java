package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI for looking up policies by name.
 */
public final class PolicyNameColumns implements BaseColumns {
	/**
	 * This is the policy provider URI with a policy_name path segment appended.
	 */
	public static final Uri policyNameUri     = Uri.withAppendedPath(PolicyStore.policyUri, "policy_name");	
}
