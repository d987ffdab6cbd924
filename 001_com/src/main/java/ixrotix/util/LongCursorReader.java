/*
 * Reads column i of the current row as a boxed Long; readValue delegates to readLong.
 */
package ixrotix.util;

import android.database.Cursor;

final class LongCursorReader implements CursorReader
{
    @Override
    public Object readValue(Cursor cursor, int i)
    {
        return readLong(cursor, i);
    }

    public Long readLong(Cursor cursor, int i)
    {
        return Long.valueOf(cursor.getLong(i));
    }
}
