package ixrotix.util;

import android.app.ActivityManager;
import android.content.Context;

/** Clears all of this app's user data (files, databases, preferences), as the last wipe step. */
public final class ClearApplicationUserData {
    public static boolean clear(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.clearApplicationUserData();
    }
}
