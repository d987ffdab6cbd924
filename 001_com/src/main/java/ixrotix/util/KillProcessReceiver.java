package ixrotix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Registered by each process for etp.android.intent.action.KILLPROCESS, which EtpCoreUtil.exitToHome
 * sends when the user leaves the workspace: the process ends itself.
 */
public class KillProcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EtpLog.info("KillProcessReceiver", "leaving the workspace, ending process " + Process.myPid());
        Process.killProcess(Process.myPid());
    }
}
