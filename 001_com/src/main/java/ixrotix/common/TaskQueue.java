package ixrotix.common;

import android.content.Context;

import ixrotix.alert.CoreCommands;
import ixrotix.util.EtpLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that a policy asks of the core, run one task at a time in the order queued. Wi-Fi
 * configurations and the enterprise app list go to EtpCoreCommandReceiver as core commands; a new
 * enterprise app is only recorded, since its install follows through AppProvisionActivity.
 */
public class TaskQueue {

    public static final String WIFI_CONFIG = CoreCommands.cmdWifiConfiguration;
    public static final String ENTERPRISE_APPS = CoreCommands.cmdNewEnterpriseApps;
    public static final String NEW_ENTERPRISE_APP = "new_enterprise_app";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void enqueue(final Context context, final String type, final String value) {
        final Context appContext = context.getApplicationContext();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EtpLog.info("TaskQueue", "task " + type);
                if (!type.equals(NEW_ENTERPRISE_APP)) CoreCommands.sendCommand(appContext, type, value);
            }
        });
    }
}
