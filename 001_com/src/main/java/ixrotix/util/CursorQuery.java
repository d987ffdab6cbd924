/*
 * Counts rows behind a content URI. count2 asks for a single count(*) column, and queryLong casts
 * the generic result to Long. queryValue runs the query, reads the first row through the shared
 * LongCursorReader and closes the cursor. Before the query runs, URIs for one specific content
 * provider authority get a limit=1 query parameter; every other URI passes unchanged.
 */
package ixrotix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorQuery
{
    private static final String[] COUNT_PROJECTION= {"count(*)"};
    private static final CursorReader READER= new LongCursorReader();

    /**
     * Returns 0 when the cursor is null or has no rows, and intValue truncates a count above
     * Integer.MAX_VALUE. uri must not be null, because limitProviderUri reads its scheme first.
     */
    public static int count2(Context context, Uri uri, String str, String[] strArr)
    {
        return queryLong(context, uri, COUNT_PROJECTION, str, strArr, null, 0, 0L).intValue();
    }

    private static Long queryLong(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2, int i, Long l)
    {
        return (Long) queryValue(context, uri, strArr, str, strArr2, str2, i, l, READER);
    }

    private static Object queryValue(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2, int i, Object obj, CursorReader cursorReader)
    {
        Uri limitProviderUri= limitProviderUri(uri);
        Object readValue;
        Cursor query= context.getContentResolver().query(limitProviderUri, strArr, str, strArr2, str2);
        if(query== null)
        {
            return obj;
        }
        try
        {
            // When the first row is missing, the caller's default obj is returned instead of an
            // exception.
            if(!query.moveToFirst())
            {
                return obj;
            }
            readValue= cursorReader.readValue(query, i);
            return readValue;
        }
        finally
        {
            // The cursor is closed on every path, including when the reader throws.
            query.close();
        }
    }

    private static Uri limitProviderUri(Uri uri)
    {
        if(!"content".equals(uri.getScheme()))
        {
            return uri;
        }
        if(!"com.ixrotix.app.email.provider".equals(uri.getAuthority()))
        {
            return uri;
        }
        return appendLimit(uri, 1);
    }

    private static Uri appendLimit(Uri uri, int i)
    {
        return uri.buildUpon().appendQueryParameter("limit", Integer.toString(i)).build();
    }
}
