/*
 * Background loop that keeps a hint toast visible while the user is on one particular system
 * screen. Each pass reads the top activity of the running task and stops if it is
 * SetDefaultPermissions or not the screen expected for the purpose; otherwise it shows the toast
 * and sleeps for toastDurationMs. Every exit, including an interrupt from
 * SetDefaultPermissionsFragment.cancelToast, goes through the InterruptedException handler, which
 * cancels the toast.
 */
package com.ixrotix.app.core.activation;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import ixrotix.util.EtpLog;

public class ToastThread extends Thread {
    final SetDefaultPermissionsFragment owner;
    private Context context;
    private Toast toast;
    private String purpose;

    public ToastThread(SetDefaultPermissionsFragment owner, Context context, String purpose, Toast toast) {
        super();
        this.owner = owner;
        this.purpose = purpose;
        this.context = context;
        this.toast = toast;
    }

    @Override
    public void run() {
        EtpLog.info("ETPSetDefaultPermissions", "ShowToastThread run");
        try {
            while (true) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the topmost task is requested, and its top activity decides whether the
                // loop goes on.
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                String activityName = info.topActivity.getClassName();
                EtpLog.info("ETPSetDefaultPermissions", "purpose=" + purpose + " top_activity=" + activityName);
                if (activityName.equals("com.ixrotix.app.core.activation.SetDefaultPermissions")) {
                    // Setting the flag and throwing routes this stop through the same cleanup as
                    // an external interrupt.
                    this.interrupt();
                    throw new InterruptedException();
                }
                // Set purposes expect the system app chooser on top; clear purposes expect the
                // installed-app details screen, whose class name depends on SDK_INT. Any other
                // purpose has no check here and keeps repeating until a different stop condition.
                if (purpose.equals("set_calllog") || purpose.equals("set_launcher")) {
                    if (!activityName.equals("com.android.internal.app.ResolverActivity")) {
                        this.interrupt();
                        throw new InterruptedException();
                    }
                } else if (purpose.equals("clear_calllog") || purpose.equals("clear_launcher")) {
                    String activityTarget;
                    if(Build.VERSION.SDK_INT == 8) {
                        activityTarget = "com.android.settings.InstalledAppDetails";
                    } else {
                        activityTarget = "com.android.settings.applications.InstalledAppDetails";
                    }
                    if(!activityName.equals(activityTarget)) {
                        this.interrupt();
                        throw new InterruptedException();
                    }
                }

                EtpLog.info("ETPSetDefaultPermissions", "showToast!");
                toast.show();

                EtpLog.info("ETPSetDefaultPermissions", "Sleeping for: " + SetDefaultPermissionsFragment.toastDurationMs + "ms");
                // An interrupt during this sleep also lands in the catch, which is how cancelToast
                // ends the loop.
                this.sleep(SetDefaultPermissionsFragment.toastDurationMs); //show the toast in every 3 sec
            }
        } catch (InterruptedException e) {
            EtpLog.info("ETPSetDefaultPermissions", "toast thread is interrupted");
            if (toast != null) {
                EtpLog.info("ETPSetDefaultPermissions", "Cancel toast");
                toast.cancel();
                toast = null;
            }
        }
    }

}
