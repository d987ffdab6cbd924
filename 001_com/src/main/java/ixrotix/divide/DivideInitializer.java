/*
 * Performs one-time setup of shared state: stores the application context in AppContextHolder and
 * ProviderFile, then calls SQLiteOpenHelper.loadNative.
 */
package ixrotix.divide;

import android.content.Context;
import android.util.Log;

import ixrotix.alert.AppContextHolder;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.file.ProviderFile;

public class DivideInitializer {

    /**
     * Set only after all three setup steps finish; a NullPointerException leaves it false, so a
     * later init call tries again.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        Log.d("InitDivide", "init");

        // Installed on every call, before the initialized check, wrapping the earlier default
        // handler, which it still calls.
        Thread.setDefaultUncaughtExceptionHandler(new DivideExceptionHandler());

        if (!initialized) {
            try {
                AppContextHolder.setContext(context.getApplicationContext());
                ProviderFile.setContext(context.getApplicationContext());
                SQLiteOpenHelper.loadNative(context);
                initialized = true;
            } catch (NullPointerException e) {
                Log.e("InitDivide", e.getLocalizedMessage());
            }
        } else {
            Log.d("InitDivide", "InitDivide.init() has run already.");
        }
    }
}
