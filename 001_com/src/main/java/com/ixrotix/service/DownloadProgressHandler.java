/*
 * Turns messages from the background downloader into notifications, choosing by msg.arg1. A value
 * of 0 refreshes the progress notification with the current percentage, 1 shows the update
 * notification and 2 does nothing. A value of 4 posts an ongoing notification that opens
 * UpdateApps. Other values are ignored.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppDrawables;
import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.app.installer.NotificationHelper;

class DownloadProgressHandler extends Handler{
    /**
     * Supplies the context and the strings for every notification this handler builds.
     */
    final EtpAppsManager.backgroundDownloader downloader;

    DownloadProgressHandler(EtpAppsManager.backgroundDownloader downloader){
        this.downloader = downloader;
    }

    @Override
    public void handleMessage (Message msg){
        if (msg.arg1 == 0){
            // Progress call, update the download interface if it is present
            Intent progressIntent = new Intent();
            progressIntent.setClass(downloader.context, UpdateApps.class);
            int progress = EtpAppsManager.backgroundDownloader.getDownloadProgress();
            // A negative progress is clamped, so the notification shows "0%" out of 100 rather
            // than, for example, "-1%".
            if (progress < 0) progress = 0;
            EtpAppsManager.backgroundDownloader.updateProgressNotification(downloader, downloader.context, String.valueOf(progress) + "%" ,
                    100, progress);
        }
        else if (msg.arg1 == 1){
            // Finished
            EtpAppsManager.showUpdateNotification(downloader.context);
        }
        else if (msg.arg1 == 2){
            // Nothing to do
        }
        else if (msg.arg1 == 4){
            // Stored in the shared static field on EtpAppsManager, which the non-theme branch
            // below uses to post.
            EtpAppsManager.notificationManager = (NotificationManager) downloader.context.getSystemService(Context.NOTIFICATION_SERVICE);

            int iconResId = AppDrawables.notificationIcon;
            // When the theme package is installed, the icon comes from EtpAppsManager.iconResId
            // instead of the default drawable.
            if (EtpAppsManager.isThemePackageInstalled(downloader.context)) {
                iconResId = EtpAppsManager.iconResId;
            }
            Notification notification = new Notification(iconResId,
                    downloader.getString(AppStrings.notificationTitle), System.currentTimeMillis());

            // Together these flags keep the notification in place until code cancels it, so the
            // user cannot dismiss it.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(downloader.context, UpdateApps.class);
            // UpdateApps reads this extra when the user opens it from the notification.
            i.putExtra("autoNext", true);

            PendingIntent contentIntent = PendingIntent.getActivity(downloader.context, 0, i, 0);
            // Set the info for the views that show in the notification panel.
            if (EtpAppsManager.isThemePackageInstalled(downloader.context)){
                notification.setLatestEventInfo(NotificationHelper.createThemeContext(downloader.context), downloader.getString(AppStrings.notificationTitle),
                        downloader.getString(AppStrings.notificationText), contentIntent);
                // The themed path posts through NotificationHelper, using the same
                // AppStrings.updateNotification id as the plain branch.
                NotificationHelper.postNotification(downloader.context, "", AppStrings.updateNotification, notification);
            }
            else{
                notification.setLatestEventInfo(downloader.context, downloader.getString(AppStrings.notificationTitle),
                        downloader.getString(AppStrings.notificationText), contentIntent);
                EtpAppsManager.notificationManager.notify(AppStrings.updateNotification, notification);
            }
        }
    }
}
