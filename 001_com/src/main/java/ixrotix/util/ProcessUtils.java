/*
 * Kills each running process of this app whose name lacks ":core". It then checks the running
 * process list every 100 ms until none of the killed pids appears, and gives up after 31 checks
 * (about three seconds) with an error log and a debug broadcast. isProcessDead supports this
 * polling.
 */
package ixrotix.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isProcessDead(int pid, Context context) {
        boolean dead = true;
        // Only processes reported by getRunningAppProcesses are seen, so any pid missing from that
        // list counts as dead.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
            if (procInfo.pid == pid) {
                dead = false;
                break;
            }
        }
        return dead;
    }

    public static void restartEtpProcesses(Context context) {
        EtpLog.info("ProcessUtils", "restartEtpPackage");
        String pkg = context.getPackageName();

        ActivityManager activmgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procinfos = activmgr.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for(ActivityManager.RunningAppProcessInfo p : procinfos) {
            // Processes are matched by package-name prefix, so "<package>:worker" is killed and
            // ":core" processes keep running. If the calling process itself matches, killProcess
            // ends it here.
            if (p.processName.startsWith(pkg) && !p.processName.contains(":core")) {
                procs.add(p);
                android.os.Process.killProcess(p.pid);
                activmgr.killBackgroundProcesses(p.processName);
                EtpLog.debug("wanna kill", p.pid + " " + p.processName + " " + isProcessDead(p.pid, context));
            }
        }

        int counter = 0;
        while (counter <= 30) {
            boolean isAllDead = true;
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                EtpLog.debug("check kill", p.pid + " " + p.processName + " " + isProcessDead(p.pid, context) + " " + counter);
                if (!isProcessDead(p.pid, context)) {
                    isAllDead = false;
                    break;
                }
            }

            // counter rises after each check, so the error branch runs on the 31st check, after 30
            // sleeps of 100 ms.
            counter += 1;
            if (isAllDead) {
                EtpLog.debug("check kill", "finish kill");
                break;
            }

            if (counter > 30) {
                EtpLog.error("ProcessUtils", "After 3 seconds, not all ETP processes are killed.");
                DebugBroadcaster.sendDebugMessage(context, "ETP packages failed to restart");
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
