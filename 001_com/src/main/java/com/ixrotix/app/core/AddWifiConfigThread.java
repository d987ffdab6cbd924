/*
 * Applies a Wi-Fi configuration off the calling thread, making up to ten attempts one second
 * apart. Each attempt first tries updateNetwork, which returns -1 on failure, and then falls back
 * to addNetwork. On the first success it applies proxy settings if the config asks for them,
 * enables the network and stops. If all ten attempts fail, the thread ends without enabling
 * anything.
 */
package com.ixrotix.app.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import ixrotix.util.EtpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AddWifiConfigThread extends Thread {
	final WifiManager wifiManager;
	final WifiConfiguration wc;
	final JSONObject config;
	final Context context;
	final JSONArray proxyServers;

	AddWifiConfigThread(WifiManager wm, WifiConfiguration wc, JSONObject config, Context context, JSONArray proxyServers) {
		wifiManager = wm;
		this.wc = wc;
		this.config = config;
		this.context = context;
		this.proxyServers = proxyServers;
	}

	@Override
	public void run() {
		// Try up to 10 times, one second apart
		int retryCount = 10;
		int delay = 1000; // 1 sec
		for (int i=0; i<retryCount; i++) {
			int netId = wifiManager.updateNetwork(wc);
			boolean isSuccess = (netId != -1);
			
			boolean newConfigSuccess = false;
			if (!isSuccess) {
				// for new Wi-Fi config, need to add network
				netId = wifiManager.addNetwork(wc);
				newConfigSuccess = (netId != -1);
			}
			
			if (isSuccess || newConfigSuccess) {
				EtpLog.verbose("EtpCoreCommandReceiver", 
						 isSuccess ? ("Updated WiFi config: " + wc) : ("Added WiFi config: " + wc));
				
				boolean useProxy = false;
				try {
					// A missing or non-boolean useProxy key throws JSONException, which is only
					// logged and leaves useProxy false, so no proxy is set.
					useProxy = config.getBoolean("useProxy");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
								
				if (useProxy) {
					EtpLog.info("EtpCoreCommandReceiver", "useProxy");
					EtpCoreCommandReceiver.setProxyConfigurations(context, proxyServers);
				}
					
				// disableOthers is false, so this network is enabled without disabling the other
				// configured networks.
				wifiManager.enableNetwork(netId, false);
				break; // stop retrying
			} else {
				try {
					// An interrupt is only logged, and the loop goes on, so it shortens one wait
					// but does not stop the retries.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		}
	}
}
