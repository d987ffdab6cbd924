package com.ixrotix.service;

import android.content.Context;

import org.json.JSONObject;

/**
 * Hands local (Exchange) policies to the launcher service provider for backup.
 */
public class LauncherProviderClient {

    public static void queryBackupPolicies(Context context, JSONObject policies) {
        LauncherServiceManager.call(context, "backupPolicies", policies);
    }
}
