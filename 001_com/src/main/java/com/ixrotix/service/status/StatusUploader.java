package com.ixrotix.service.status;

import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Posts a status record to the backend, encrypted with the device's AES key.
 */
public class StatusUploader {

    public static boolean upload(String url, JSONObject status, byte[] aesKey, String uuid) {
        HttpResponse response = HttpUtil.postEncryptedWithTimeouts(url, status, aesKey, uuid, 60000, 60000);
        boolean ok = response != null && response.getStatusLine().getStatusCode() == 200;
        EtpLog.info("StatusUploader", url + (ok ? " uploaded" : " upload failed"));
        return ok;
    }
}
