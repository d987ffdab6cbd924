/*
 * Marker interface that inherits BaseColumns' column names and adds nothing.
 */
package com.ixrotix.app.launcher;

import android.provider.BaseColumns;

interface FavoritesColumns extends BaseColumns {
}
