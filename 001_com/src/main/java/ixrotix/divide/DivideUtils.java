/*
 * Answers questions about the Divide App host. isEtpMode and getDefaultContactsApp query a service
 * content URI with a command name, while findEtpPackageName scans installed packages for a launch
 * permission. The found package name and its Resources are kept in static fields shared by later
 * calls, and resolvePackageName relies on isRunningEtpApp having filled that name.
 */
package ixrotix.divide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;

import ixrotix.app.PackageNamePlaceholder;
import ixrotix.data.SdkServiceContract;
import ixrotix.data.ServiceCommand;
import ixrotix.util.EtpLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DivideUtils {

    private static String etpPackageName;
    private static Resources etpResources;

    public static boolean isEtpMode(Context context) {

        Cursor c = null;
        try {
            // The command name travels in the sortOrder argument; the first column of the first
            // row carries the answer, and Boolean.parseBoolean treats anything but "true" in any
            // case as false.
            c = context.getContentResolver().query(SdkServiceContract.sdkServiceUri, null, null, null, ServiceCommand.GET_IS_ETP_MODE.name());
            if (c != null && c.moveToFirst()) {
                return Boolean.parseBoolean(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A null cursor, no row or any exception all yield false.
        return false;
    }

    /**
     * Checks whether the given context belongs to the Divide App.
     */
    public static boolean isRunningEtpApp(Context context) {
        return context.getPackageName().equalsIgnoreCase(findEtpPackageName(context));
    }

    public static JSONObject getDefaultContactsApp(Context context) {
        Cursor c = null;
        String json = null;
        try {
            c = context.getContentResolver().query(SdkServiceContract.sdkServiceUri, null, null, null, ServiceCommand.GET_CONTACTS_DEFAULT_APP.name());
            if (c != null && c.moveToFirst()) {
                json = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Null is returned for a failed query, no row, or text that is not a JSON object.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Find a Divide App package name by the launch permission it holds; the result is cached.
     */
    public static String findEtpPackageName(Context context) {
        // Only a found name is cached; when nothing holds the permission, null is returned and the
        // next call scans again. With several holders, the first in getInstalledPackages order
        // wins.
        if (etpPackageName == null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

            for (PackageInfo info : installedPackages) {
                if (pm.checkPermission("com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", info.packageName) == PackageManager.PERMISSION_GRANTED) {
                    EtpLog.info("DivideUtils", info.packageName);
                    etpPackageName = info.packageName;
                    return etpPackageName;
                }
            }
            return null;
        } else {
            return etpPackageName;
        }
    }

    public static Resources getEtpResources(Context context) {
        try {
            // A NameNotFoundException returns null without caching, so the lookup is retried next
            // time.
            if (etpResources == null) {
                etpResources = context.getPackageManager().getResourcesForApplication(findEtpPackageName(context));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return etpResources;
    }

    public static String resolvePackageName(Context context) {
        // isRunningEtpApp calls findEtpPackageName, which caches the name on success, so
        // etpPackageName is set whenever the test is true; a null name fails equalsIgnoreCase and
        // gives the placeholder.
        return isRunningEtpApp(context) ? etpPackageName : PackageNamePlaceholder.getPlaceholderPackageName();
    }
}
