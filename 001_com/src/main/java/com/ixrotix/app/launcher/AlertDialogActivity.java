/*
 * Shows a warning alert in a system-alert dialog and keeps an ongoing notification that reopens
 * it. Each incoming intent, whether at creation or through onNewIntent, goes to handleIntent,
 * which rebuilds the dialog from the JSON alert extra and posts the notification again. The dialog
 * is shown in onResume and dismissed in onPause and onDestroy. The notification goes through the
 * theme's notification service when a themed icon and a theme context are available, and through
 * the system NotificationManager otherwise.
 */
package com.ixrotix.app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.ServiceNames;
import ixrotix.alert.WarnAlertState;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResource;
import ixrotix.util.ThemeResources;

public class AlertDialogActivity extends Activity {
    /**
     * Rebuilt for every intent; null only before the first handleIntent.
     */
    private AlertDialog alertDialog;
    private String alertText;
    private NotificationManager notificationManager;
    boolean enterEtp;
    private String title;
    WarnAlertState alert;

    private void handleIntent(Intent intent) {
        // May be null; it is passed unchanged to the accept button's listener.
        Intent extraIntent = (Intent) intent.getParcelableExtra("extraIntent");
        this.title = intent.getStringExtra("title");
        if (this.title == null) {
            this.title = getString(StringIds.defaultAlertTitle);
        }
        this.enterEtp = intent.getBooleanExtra("enter_etp", false);
        EtpLog.info("AlertDialogActivity", "onInit, mEnterEtp=" + this.enterEtp);
        this.alertText = intent.getStringExtra("alert");
        // The raw JSON is also kept in alertText so that the notification can carry it back to
        // this activity.
        this.alert = WarnAlertState.fromJson(this.alertText);
        Builder builder = new Builder(this);
        // Not cancelable, so back and touches outside the dialog do not close it.
        builder.setMessage(this.alert.buildMessage(this)).setTitle(this.title).setIcon(DrawableIds.appIcon).setCancelable(false).setPositiveButton(StringIds.alertAccept, new WarningAcceptListener(this, extraIntent)).setOnKeyListener(new SearchKeyIgnoreListener(this));
        // When onNewIntent arrives, the previous dialog is dismissed before its reference is
        // replaced, so it does not stay on screen.
        dismissDialog();
        this.alertDialog = builder.create();
        // 2003 = system alert window
        this.alertDialog.getWindow().setType(2003);

        String tickerText = getString(StringIds.alertTicker);
        String expandedTitle = getString(StringIds.alertNotificationTitle);
        String expandedText = getString(StringIds.alertNotificationText);
        Intent notificationIntent = new Intent();
        // The content intent reopens this same activity with the current title, alert JSON and
        // enter_etp value, so tapping the notification rebuilds the same dialog.
        notificationIntent.setClassName(ServiceNames.primaryName, "com.ixrotix.app.launcher.AlertDialogActivity");
        notificationIntent.putExtra("title", this.title);
        notificationIntent.putExtra("alert", this.alertText);
        notificationIntent.putExtra("enter_etp", this.enterEtp);
        // With PendingIntent.FLAG_UPDATE_CURRENT, an existing PendingIntent with request code 0 is
        // updated with the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int notificationIcon = DrawableIds.defaultNotificationIcon;
        boolean isThemed = false;
        Context themeContext = null;
        // A positive resource id means the active theme supplies its own status icon; the same
        // lookup runs again to fetch that id.
        if (ThemeResources.findDrawableResource(this, ThemeResource.common_ic_stat_update_personal_mode) > 0) {
            isThemed = true;
        }
        if (isThemed) {
            notificationIcon = ThemeResources.findDrawableResource(this, ThemeResource.common_ic_stat_update_personal_mode);
            try {
                String themePackageName = NotificationHelper.getThemePackage(this);
                EtpLog.info("AlertDialogActivity", "themePackageName:" + themePackageName);
                EtpLog.info("AlertDialogActivity", "AlertDialogActivity.this:" + this);
                // Flag 2 is Context.CONTEXT_IGNORE_SECURITY. Either caught exception leaves
                // themeContext null, which sends the notification down the default path below.
                themeContext = createPackageContext(themePackageName, 2);
            } catch (NameNotFoundException e) {
                EtpLog.info("AlertDialogActivity", "error encountered, fallback to default (Northwind) notification icon");
                e.printStackTrace();
            } catch (NullPointerException e2) {
                EtpLog.info("AlertDialogActivity", "error encountered, fallback to default (Northwind) notification icon");
                e2.printStackTrace();
            }
        }
        Notification notification = new Notification(notificationIcon, tickerText, System.currentTimeMillis());
        // 2 = ongoing event
        notification.flags |= 2;
        // Default path: the system NotificationManager posts id 4 and cancels any earlier copy
        // first.
        if (!isThemed || themeContext == null) {
            EtpLog.info("AlertDialogActivity", "not themed");
            EtpLog.info("AlertDialogActivity", "isThemed: " + isThemed);
            EtpLog.info("AlertDialogActivity", "themeContext: " + themeContext);
            notification.setLatestEventInfo(this, expandedTitle, expandedText, contentIntent);
            this.notificationManager.cancel(4);
            this.notificationManager.notify(4, notification);
            return;
        }
        EtpLog.info("AlertDialogActivity", "themed");
        // Themed path: the expanded view is built from the theme context, and both calls are
        // queued to NotificationHelper's worker, cancel before post, with an empty tag and id 4.
        notification.setLatestEventInfo(themeContext, expandedTitle, expandedText, contentIntent);
        NotificationHelper.cancelNotification(this, "", 4);
        NotificationHelper.postNotification(this, "", 4, notification);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EtpLog.info("AlertDialogActivity", "onCreate");
        // Must be set before handleIntent, which uses it on the default notification path.
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        handleIntent(getIntent());
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EtpLog.info("AlertDialogActivity", "onNewIntent");
        handleIntent(intent);
    }

    public void onStart() {
        super.onStart();
        EtpLog.info("AlertDialogActivity", "onStart");
    }

    public void onResume() {
        super.onResume();
        EtpLog.info("AlertDialogActivity", "onResume");
        // alertDialog is never null here because onCreate always runs handleIntent before the
        // first onResume.
        this.alertDialog.show();
        this.alertDialog.getWindow().clearFlags(134217728);
    }

    public void onPause() {
        super.onPause();
        EtpLog.info("AlertDialogActivity", "onPause");
        dismissDialog();
    }

    public void onStop() {
        super.onStop();
        EtpLog.info("AlertDialogActivity", "onStop");
    }

    public void onDestroy() {
        super.onDestroy();
        EtpLog.info("AlertDialogActivity", "onDestroy");
        dismissDialog();
        // Cancels, on the system NotificationManager, the notification whose id equals the hash
        // code of the string AlertDialogActivity.
        this.notificationManager.cancel("AlertDialogActivity".hashCode());
    }

    private void dismissDialog() {
        // Does nothing before the first dialog is built.
        if (this.alertDialog != null) {
            EtpLog.info("AlertDialogActivity", "dissmiss dialog");
            this.alertDialog.dismiss();
        }
    }
}
