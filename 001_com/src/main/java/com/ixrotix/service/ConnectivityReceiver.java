/*
 * Tracks mobile data connection changes for EtpAgentService from connectivity broadcasts. Each
 * CONNECTIVITY_ACTION intent is logged with its extras. The reported network is then compared with
 * the service's mobileConnected flag: a change to connected stores the roaming state and a byte
 * count, and a change to disconnected records traffic. Non-mobile networks and repeated states
 * change nothing.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ixrotix.util.EtpLog;

/**
 * <p>In order to receive connectivity change related broadcast.</p>
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final EtpAgentService service;

    ConnectivityReceiver(EtpAgentService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleConnectivityIntent(context, intent);
        }
    }

    /**
     * Synchronized on this receiver instance, so calls through it cannot interleave the read and
     * the update of mobileConnected.
     */
    private synchronized void handleConnectivityIntent(Context caller, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        // check current and other network status
        EtpLog.info("MDM - EtpAgentService", "network listener: "
                + "networkinfo:"
                + (currentNetworkInfo == null ? "none" : "" + currentNetworkInfo)
                + " otherNetworkInfo:" + (otherNetworkInfo == null ? "none" : "" + otherNetworkInfo)
                + " noConn:" + noConnectivity + " reason:" + reason
                + " isFailover:" + isFailover);

        // detect mobile network change
        handleNetworkChange(caller, currentNetworkInfo);
    }

    private void handleNetworkChange(Context context, NetworkInfo netInfo) {
        EtpLog.info("MDM - EtpAgentService", "Mobile type is " + netInfo.getTypeName());
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // mobile network event
            if (netInfo.isConnected() && !service.mobileConnected) {
                service.mobileConnected = true;
                // update roaming status
                service.networkStateObserver.setRoaming(netInfo.isRoaming());
                // record byte count
                service.networkStateObserver.recordByteCount();
            }
            // detect disconnection, record data as well
            else if (!netInfo.isConnected() && service.mobileConnected) {
                service.mobileConnected = false;
                service.networkStateObserver.recordTraffic();
            }
        }
    }
}
