package ixrotix.data;

import android.content.Context;
import android.database.Cursor;

import com.ixrotix.protocol.cache.SafeResolver;

/**
 * Looks up the messenger's conversation state kept in the business SMS store.
 */
public final class ActivationController {

    private ActivationController() {
    }

    /** The thread of the newest message exchanged with phone, or 0 when there is none. */
    public static Long getThreadId(Context context, String phone) {
        Cursor c = SafeResolver.query(context, context.getContentResolver(), SmsContract.SMS_URI,
                new String[] {"thread_id"}, "address = ?", new String[] {phone}, "date DESC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return 0L;
    }
}
