package com.ixrotix.service.status;

import android.net.TrafficStats;

import com.ixrotix.service.config.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the bytes moved over the mobile network while it is connected, split into home and
 * roaming, and uploads the totals.
 */
public class NetworkStateObserver {

    boolean roaming;
    long baseRx = -1, baseTx = -1;
    long homeBytes, roamingBytes;

    public synchronized void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    /** Takes the current mobile counters as the start of a connected period. */
    public synchronized void recordByteCount() {
        baseRx = TrafficStats.getMobileRxBytes();
        baseTx = TrafficStats.getMobileTxBytes();
    }

    /** Adds the bytes since the last count to the totals and starts counting again. */
    public synchronized void recordTraffic() {
        if (baseRx < 0) {
            recordByteCount();
            return;
        }
        long rx = TrafficStats.getMobileRxBytes(), tx = TrafficStats.getMobileTxBytes();
        long bytes = Math.max(0, rx - baseRx) + Math.max(0, tx - baseTx);
        if (roaming) roamingBytes += bytes;
        else homeBytes += bytes;
        baseRx = rx;
        baseTx = tx;
    }

    public void uploadTraffic(String uuid, String email, String configId, byte[] aesKey) {
        JSONObject log = new JSONObject();
        long home, roam;
        synchronized (this) {
            home = homeBytes;
            roam = roamingBytes;
        }
        try {
            log.put("uuid", uuid);
            log.put("email", email);
            log.put("config_id", configId);
            log.put("home_bytes", home);
            log.put("roaming_bytes", roam);
        } catch (JSONException e) {
            return;
        }
        if (StatusUploader.upload(ServerUrls.uploadNetworkLogUrl, log, aesKey, uuid)) {
            synchronized (this) {
                homeBytes -= home;
                roamingBytes -= roam;
            }
        }
    }
}
