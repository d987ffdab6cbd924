package com.ixrotix.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the launcher service provider (com.ixrotix.providers.EtpLauncherService): each call
 * is a query whose selection names the method and whose sort order carries the arguments as JSON.
 */
public class LauncherServiceManager {

    public static final Uri launcherServiceUri = Uri.parse("content://ixrotix.provider.launcherservice");

    static void call(Context context, String method, JSONObject args) {
        Cursor cursor = context.getContentResolver().query(launcherServiceUri, null, method, null, args.toString());
        if (cursor == null) {
            EtpLog.warn("LauncherServiceManager", method + ": no answer from the launcher service");
        } else {
            cursor.close();
        }
    }

    public static void setActivePolicies(Context context, JSONObject policy, boolean fromExchange) {
        try {
            JSONObject args = new JSONObject();
            args.put("newPolicy", policy);
            args.put("fromExchange", fromExchange);
            call(context, "setActivePolicies", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setupPolicy(Context context, JSONObject jsonPayload, boolean isActivation, String policylogId) {
        try {
            JSONObject args = new JSONObject();
            args.put("jsonPayload", jsonPayload);
            args.put("isActivation", isActivation);
            if (policylogId != null) args.put("policylogId", policylogId);
            call(context, "setupPolicy", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
