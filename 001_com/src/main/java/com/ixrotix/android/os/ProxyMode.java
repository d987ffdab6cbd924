package com.ixrotix.android.os;

/**
 * Where a proxy configuration applies (the policy's "proxyScope"): on every network, on the Wi-Fi
 * network named by its SSID, or on the mobile network.
 */
public enum ProxyMode {
    GLOBAL, WIFI, MOBILE
}
