package ixrotix.init;

import android.content.Context;

import ixrotix.util.EtpLog;
import ixrotix.util.ServerApi;

/**
 * Points the backend URLs at the provisioning and app servers stored in the "server_config"
 * preferences (ServerApi), before a process or a flow first talks to the backend.
 */
public class EtpInitializer {
    public static void initialize(Context context) {
        try {
            ServerApi.initProvisioningServer(context);
            ServerApi.initAppServer(context);
        } catch (RuntimeException e) {
            EtpLog.warnWithThrowable("EtpInitializer", "server config unreadable, keeping the built-in servers", e);
        }
    }

    public static void init(Context context) {
        initialize(context);
    }
}
