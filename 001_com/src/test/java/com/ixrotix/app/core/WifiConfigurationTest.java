package com.ixrotix.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import ixrotix.alert.CoreCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi network that a policy pushes through the core command is configured on the device. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigurationTest {

    static WifiConfiguration configured(WifiManager wifi, String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (ssid.equals(c.SSID)) return c;
        return null;
    }

    @Test
    public void wifiCommandAddsTheNetworkWithItsQuotedKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        CoreCommands.sendCommand(app, CoreCommands.cmdWifiConfiguration,
                "[{\"SSID\":\"CorpNet\",\"preSharedKey\":\"secret\",\"allowedKeyManagement\":[1]}]");
        shadowOf(Looper.getMainLooper()).idle();

        WifiConfiguration corp = configured(wifi, "\"CorpNet\"");
        for (int i = 0; i < 100 && corp == null; i++) {
            Thread.sleep(50);
            corp = configured(wifi, "\"CorpNet\"");
        }
        assertNotNull(corp);
        assertEquals("\"secret\"", corp.preSharedKey);
        assertEquals(true, corp.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }
}
