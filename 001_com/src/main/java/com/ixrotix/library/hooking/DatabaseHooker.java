package com.ixrotix.library.hooking;

import android.content.Context;
import android.util.Log;

/**
 * Hooks the native SQLite library so that the app's databases are opened with the workspace key.
 * Mode 0: no encryption; mode 1: the key as text; mode 2: the key as raw bytes. Where the native
 * libraries (libstlport_shared, libsqlcipher_android) are not in the package, nothing is hooked and
 * the databases stay as they are.
 */
public class DatabaseHooker {

    private static String databaseDir(Context context) {
        return context.getDatabasePath("hook").getParent();
    }

    public static void hook(Context context, String key, int mode) {
        try {
            NativeDatabaseHooking hooking = new NativeDatabaseHooking(context);
            hooking.hooking(databaseDir(context), mode == 0 ? "" : key, mode == 0 ? 0 : key.length());
        } catch (UnsatisfiedLinkError e) {
            Log.w("DatabaseHooker", "native database library missing, not hooked: " + e.getMessage());
        }
    }

    public static void hook(Context context, byte[] key, int length, int mode) {
        try {
            NativeDatabaseHooking hooking = new NativeDatabaseHooking(context);
            hooking.hookingWithObfuscatedKey(key, length, databaseDir(context));
        } catch (UnsatisfiedLinkError e) {
            Log.w("DatabaseHooker", "native database library missing, not hooked: " + e.getMessage());
        }
    }
}
