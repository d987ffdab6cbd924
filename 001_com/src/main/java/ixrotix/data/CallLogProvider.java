package ixrotix.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business call log: rows _id, number, date, duration, type, name and calllog_roletype
 * (1 business, 2 personal).
 */
public final class CallLogProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://etp.call_log/calls");

    private CallLogProvider() {
    }

    /** The business calls as a JSON array of {number, date, duration, type, name}; "" when unreadable. */
    public static String readValue(Context context) {
        Cursor c = context.getContentResolver().query(CONTENT_URI,
                new String[]{"number", "date", "duration", "type", "name"}, "calllog_roletype = 1", null, "date DESC");
        if (c == null) return "";
        JSONArray calls = new JSONArray();
        try {
            while (c.moveToNext()) {
                calls.put(new JSONObject().put("number", c.getString(0)).put("date", c.getLong(1))
                        .put("duration", c.getLong(2)).put("type", c.getInt(3)).put("name", c.getString(4)));
            }
        } catch (JSONException e) {
            return "";
        } finally {
            c.close();
        }
        return calls.toString();
    }
}
