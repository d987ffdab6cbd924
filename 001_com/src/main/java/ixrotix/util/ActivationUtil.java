package ixrotix.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LauncherLoader;
import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.config.ServiceSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers for the activation state, activation dialogs, the activation notification
 * and permission checks.
 * The notification uses the theme package's icon (themeResId) when the theme package is installed.
 */
public class ActivationUtil {
    /**
     * Stays -1 until a theme resource is found. It is meaningful only when themePackageInstalled
     * is true.
     */
    private static int themeResId = -1;
    private static Boolean themePackageInstalled = null;
    /**
     * Maps an email address to a Boolean status.
     */
    private static HashMap activationStates = new HashMap();
    
    /**
     * set activation state 
     * @param emailAddress the account's e-mail address
     * @param status
     */
    public static void setActivationState(String emailAddress, boolean status) {
    	// Cleared on every call, so at most one address is ever tracked. A null or empty address
    	// leaves the map empty.
    	activationStates.clear();
    	if((emailAddress != null) && (!TextUtils.isEmpty(emailAddress))) {
    		activationStates.put(emailAddress, status);
    	} else {
    		EtpLog.info("EtpActivationUtil", "email is empty, cannot create entry in hash map");
    	}
    }
    
    /**
     * get activation status by monitoring the status set in hash map setActivationState()
     * @param emailAddress the account's e-mail address
     * @return boolean
     */
    public static boolean getActivationState(String emailAddress) {
    	// Any address that was not the last one set, including null, reads as false.
    	return (activationStates.containsKey(emailAddress)) ? ((Boolean)activationStates.get(emailAddress)).booleanValue() : false;
    }

    private static boolean isThemePackageInstalled(Context ctx) {
        boolean ok = true;
        // the result is cached in a static field once it has been determined

        if (themePackageInstalled != null) {
            ok = themePackageInstalled.booleanValue();
            EtpLog.info("EtpActivationUtil", "isThemePackageInstalled a" + themePackageInstalled);
        } else {
            try {
                // The resource lookup runs only when isFeatureDisabled returns true. Only an id >
                // 0 counts as installed. Any exception is treated as not installed, and that
                // result is then cached for the process.
                if (ThemeResources.isFeatureDisabled(ctx)) {
                    themeResId = ThemeResources.findDrawableResource(ctx, ThemeResource.common_ic_stat_update_divide_mode);
                    if (themeResId > 0) {
                        themePackageInstalled = true;
                        EtpLog.info("EtpActivationUtil", "isThemePackageInstalled b" + themePackageInstalled);
                        return ok;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            EtpLog.info("EtpActivationUtil", "isThemePackageInstalled b" + themePackageInstalled);
            themePackageInstalled = false;
            ok = false;
        }
        return ok;
    }

    public static void showMessageDialog(Context context, String msg) {
        AppPreferences prefs = new AppPreferences(context);
        // The title changes once the app reports itself activated.
        String title = prefs.isActivated() ? context.getString(AppStrings.activatedTitle) : context.getString(AppStrings.appTitle);
        SpannableString s = new SpannableString(msg);
        // Turns URLs, email addresses, phone numbers and map addresses in the message into link
        // spans.
        Linkify.addLinks(s, Linkify.ALL);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(s)
                .setTitle(title)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(AppStrings.ok, new DismissDialogListener());      
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Make the textview clickable. Must be called after show()
        ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());        
    }
    
    /**
     * show a dialog with formatted string
     * @param context
     * @param resId resource String id which uses %Xs format
     * @param formatArgs corresponding parameters  
     */
    public static void showFormattedErrorDialog(Context context, int resId, Object... formatArgs) {
        showPrefixedErrorDialog(context, null, resId, formatArgs);
    }

    /**
     * show a dialog with formatted string with a prefix in parentheses
     * @param context
     * @param prefix the prefix displayed in parentheses before the rest of the message
     * @param resId resource String id which uses %Xs format
     * @param formatArgs corresponding parameters
     */
    public static void showPrefixedErrorDialog(Context context, String prefix, int resId, Object... formatArgs) {
        String title = context.getString(AppStrings.appTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (prefix != null) {
            // For example, prefix "E12" gives "(E12) " followed by the formatted string.
            builder.setMessage("(" + prefix + ") " + context.getString(resId, formatArgs));
        } else {
            builder.setMessage(context.getString(resId, formatArgs));
        }
        builder.setCancelable(true)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(AppStrings.ok, new DismissDialogListener2());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * check if network is available
     * @param context
     * @return true if network is available otherwise false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false. A network that is still connecting counts as available.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Shows the ongoing activation notification that opens the launcher.
     * @param context
     */
    public static void showNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        // The theme icon replaces this only when the theme check passed, which also means
        // themeResId > 0.
        int icon = Drawables.notificationIcon; // default icon the notification bar.
        if (isThemePackageInstalled(context)) {
            icon = themeResId; // use the theme package's icon.
        }

        CharSequence contentText = context.getString(AppStrings.notificationTicker);

        //Notification 
        //(int icon, CharSequence tickerText, long when) 
        //Parameters: icon -- The resource ID of the drawable to use as the icon in the status bar. 
        //tickerText -- The text that flows by in the status bar when the notification first appears. 
        //when -- The time to show in the time field. In the System.currentTimeMillis() time base
        Notification notification = new Notification(icon, contentText, System.currentTimeMillis());

        // the notification cannot be cleared and is shown as ongoing
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // set launcher as the current app intent.
        Intent intent = new Intent();
        intent.setClass(context, LauncherLoader.class); // FROM is the context we have
        intent.putExtra("gotoEtpLauncher", true);
        // Request code 0 with no flags: if an equal PendingIntent already exists, that one is
        // returned with its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // The result is cached, so this check matches the one used for the icon above.
        if (isThemePackageInstalled(context)) {
            // if theme package is installed
            Context themeContext = NotificationHelper.createThemeContext(context);
            notification.setLatestEventInfo(themeContext, context.getString(AppStrings.appTitle), context.getText(AppStrings.notificationText), pendingIntent);
            // Posted with the tag "" and this id. Cancelling must use the same tag and id.
            NotificationHelper.postNotification(context, "", AppStrings.activationNotification, notification);
        } else {
            notification.setLatestEventInfo(context, context.getString(AppStrings.appTitle), context.getText(AppStrings.notificationText), pendingIntent);
            // Send the notification.
            // We use a string resource id because it is a unique number.  We use it later to cancel.
            mNotificationManager.notify(AppStrings.activationNotification, notification);
        }
    }

    public static void cancelNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // The plain notification manager is always cancelled first, whichever path posted the
        // notification.
        mNotificationManager.cancel(AppStrings.activationNotification);

        if (isThemePackageInstalled(context)) {
            NotificationHelper.cancelNotification(context, "", AppStrings.activationNotification);
        } else {
            mNotificationManager.cancel(AppStrings.activationNotification);
        }

    }

    /**
     * get divide status to report the status of the divide system service
     * @param context
     * @return divide status
     */
    public static String getDivideStatus(Context context) {
        return (EnterpriseProxy.isAvailable(context)) ?
                EnterpriseProxy.getString(context) :
                "no divide system service";
    }


    /*
     * Finds the required permissions that are defined by another package.
     */
    public static Hashtable /* <String, String> */ getConflictingPermissions(Context context) {

        EtpLog.info("EtpActivationUtil", "getPackageNameWithConflictPermissions()");
        PackageManager pm = context.getPackageManager();
        String packageName = context.getApplicationContext().getPackageName();
        //returning hashtable: key - permission, value - conflicted package name
        Hashtable /* <String, String> */ conflictingPermissionsPackage = new Hashtable /* <String, String> */();

        for (String requiredPermission : ServiceSettings.requiredPermissions) {
            EtpLog.info("EtpActivationUtil", "checking permission: " + requiredPermission);
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(requiredPermission, 0);
                // Permissions defined by this app's own package are not conflicts.
                if (!permissionInfo.packageName.equals(packageName)) {
                    conflictingPermissionsPackage.put(requiredPermission, permissionInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                EtpLog.info("EtpActivationUtil", "missing permission: " + requiredPermission);
            }
        }

        return conflictingPermissionsPackage;
    }

    /*
     * Finds the required permissions that are not defined on the device.
     */
    public static String[] getMissingPermissions(Context context) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getApplicationContext().getPackageName();

        List<String> missingPermissions = new ArrayList<String>();

        // A permission counts as missing only when the lookup throws NameNotFoundException.
        for (String requiredPermission : ServiceSettings.requiredPermissions) {
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(requiredPermission, 0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                missingPermissions.add(requiredPermission);
            }
        }

        // Returns an empty array when every required permission is defined.
        return  missingPermissions.toArray(new String[missingPermissions.size()]);
    }

}
