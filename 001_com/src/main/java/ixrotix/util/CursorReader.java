/*
 * Strategy for reading one cursor column, returned as a plain Object.
 */
package ixrotix.util;

import android.database.Cursor;

interface CursorReader
{
    Object readValue(Cursor cursor, int i);
}
