/*
 * Adds no members; the MMS contract classes implement it to inherit the _ID and _COUNT constants
 * of BaseColumns.
 */
package ixrotix.data;

import android.provider.BaseColumns;

public interface MmsColumns extends BaseColumns {
}
