/*
 * Reads launcher policies through PolicyStore, passing a default value with each: three feature
 * switches and a clipboard setting.
 */
package com.ixrotix.app.launcher;

import android.content.Context;

import ixrotix.data.PolicyStore;

public class LauncherRoleUtils {
    private static String TAG = "LauncherSettings";

    public static boolean isFolderEnabled(Context context) {
        // Only the exact string true enables the feature; any other value, including TRUE,
        // disables it.
        return PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.enable_folder", "true").equals("true");
    }

    public static boolean isWidgetsEnabled(Context context) {
        return PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.enable_widgets", "true").equals("true");
    }

    public static boolean isShortcutEnabled(Context context) {
        return PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.enable_shortcut", "true").equals("true");
    }

    public static String getClipboardPolicy(Context context) {
        // The value is returned as stored, with both as the default, and callers interpret it.
        return PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.clipboard_policy", "both");
    }
}
