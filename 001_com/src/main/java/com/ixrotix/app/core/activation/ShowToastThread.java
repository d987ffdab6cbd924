package com.ixrotix.app.core.activation;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import ixrotix.util.EtpLog;

/**
 * Shows the toast again every SetDefault.toastIntervalMs while the screen expected for purpose
 * stays on top. It stops once SetDefault returns to the top or the user leaves that screen.
 */
public class ShowToastThread extends Thread {
    private String purpose = "";
    private Context context;
    private Toast toast;
    final SetDefault owner;
    /**
     * Worker to track foreground window so we know when to show a toast message.
     */
    public ShowToastThread(SetDefault setdefault, Context context2, String s, Toast t) {
        owner = setdefault;
        purpose = s;
        context = context2;
        toast = t;
    }

    @Override
    public void run() {
        EtpLog.info("ETPSetDefault", "ShowToastThread run");

        try {
            do {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top activity of the topmost task is read.
                ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;

                String topActivityName = componentName.getClassName();
                EtpLog.info("ETPSetDefault", "purpose="+purpose+" top_activity="+topActivityName);
                //Check if user has returned back to activation screen
                if (topActivityName.equals("com.ixrotix.app.core.activation.SetDefault")) {
                    // Leaving here goes through the catch block, so the toast is cancelled. The
                    // same holds for the other early exits.
                    Thread.currentThread().interrupt();
                    throw new InterruptedException();
                }

                //Set admin, check if user has navigated to device admin settings
                if (purpose.equals("set_admin")) {
                    // Any purpose not listed, including the default "", skips these checks. The
                    // toast then keeps showing over any top activity except SetDefault.
                    if (!topActivityName.equals("com.android.settings.DeviceAdminAdd")) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedException();
                    }
                }
                //Set Calllog or Launcher, check if user has opened default app dialog
                else if ((purpose.equals("set_calllog") || purpose.equals("set_launcher"))) {
                    if (!topActivityName.equals("com.android.internal.app.ResolverActivity")) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedException();
                    }
                }
                //Clear calllog or Launcher, check if user has navigated to app info screen
                else if (purpose.equals("clear_calllog") || purpose.equals("clear_launcher")) {
                    // On FROYO (API 8) the app info screen has a different class name.
                    if (!topActivityName.equals( (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "com.android.settings.InstalledAppDetails" : "com.android.settings.applications.InstalledAppDetails"))) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedException();
                    }
                }
                // Show toast notification.
                EtpLog.info("ETPSetDefault", "showToast!");
                toast.show();
                EtpLog.info("ETPSetDefault", "Sleeping for: " + SetDefault.toastIntervalMs + "ms");
                // An interrupt during sleep ends the loop through the catch, which cancels the
                // toast and drops it.
                Thread.sleep(SetDefault.toastIntervalMs);
            } while (true);
        } catch (InterruptedException e) {
            EtpLog.info("ETPSetDefault", "toast thread is interrupted");
            if (toast != null) {
                EtpLog.info("ETPSetDefault", "Cancel toast");
                toast.cancel();
                toast = null;
            }
        }
    }
}
