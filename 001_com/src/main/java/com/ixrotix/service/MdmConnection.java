package com.ixrotix.service;

import android.content.Context;
import android.content.Intent;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent's link to the management server: a thread that fetches the device's pending commands
 * from ServerUrls.commandFetchUrl every pollInterval ms and hands them to the agent. A change of
 * the link state is broadcast as ixrotix.mdm.connected / ixrotix.mdm.disconnected.
 */
class MdmConnection {

    static long pollInterval = 5 * 60 * 1000L;

    private static volatile boolean started = false;
    private static volatile boolean connected = false;
    private static volatile boolean deviceValid = false;
    private static volatile Thread poller;

    static boolean isStarted() {
        return started;
    }

    static boolean isConnected() {
        return connected;
    }

    /** The server knows this device and accepted its last fetch. */
    static boolean isDeviceValid() {
        return deviceValid;
    }

    static synchronized void start(final EtpAgentService service) {
        if (started) return;
        started = true;
        poller = new Thread("MdmConnection") {
            @Override
            public void run() {
                while (started && poller == Thread.currentThread()) {
                    JSONArray commands = fetchCommands(service);
                    for (int i = 0; commands != null && i < commands.length(); i++) {
                        service.executeCommand(commands.optJSONObject(i));
                    }
                    try {
                        Thread.sleep(pollInterval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        poller.start();
    }

    static synchronized void stop(Context context) {
        started = false;
        if (poller != null) poller.interrupt();
        poller = null;
        setState(context, false, deviceValid);
    }

    /** One fetch; null when the server could not be reached or refused the device. */
    static JSONArray fetchCommands(EtpAgentService service) {
        final Thread owner = poller;
        String uuid = service.deviceCredentials.getUuid();
        JSONArray commands = null;
        boolean reached = false, valid = false;
        try {
            JSONObject request = new JSONObject();
            request.put("uuid", uuid);
            request.put("email", service.deviceCredentials.getAccountEmail());
            HttpResponse response = HttpUtil.postJsonWithTimeouts(ServerUrls.commandFetchUrl, request, 60000, 60000);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                reached = true;
                JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity()));
                valid = result.optBoolean("valid", false);
                if (valid) commands = result.optJSONArray("commands");
            }
        } catch (Exception e) {
            EtpLog.warnWithThrowable("MdmConnection", "command fetch failed", e);
        }
        synchronized (MdmConnection.class) {
            if (poller != owner) return null;
            setState(service, reached, valid);
        }
        return commands;
    }

    private static void setState(Context context, boolean nowConnected, boolean nowValid) {
        boolean was = connected && deviceValid;
        connected = nowConnected;
        deviceValid = nowValid;
        boolean is = connected && deviceValid;
        if (is != was) {
            EtpLog.info("MdmConnection", is ? "connected" : "disconnected");
            context.sendBroadcast(new Intent(is ? "ixrotix.mdm.connected" : "ixrotix.mdm.disconnected"));
        }
    }
}
