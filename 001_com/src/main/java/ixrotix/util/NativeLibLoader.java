package ixrotix.util;

import android.content.Context;

/**
 * Stand-in: the app loaded its encrypting SQLite engine (a native library) here. This build has no
 * native library; ixrotix.database.sqlite.SQLiteDatabase hands on to the platform's SQLite, which
 * is always loaded, so there is nothing to load.
 */
public class NativeLibLoader {

    public static void loadSqliteLibrary(Context context) {
        EtpLog.debug("NativeLibLoader", "platform SQLite in use, no native library to load");
    }
}
