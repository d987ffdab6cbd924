package com.ixrotix.app.browser;

/**
 * The browser's proxy setting. The browser screen itself is not part of this repository; its
 * settings page hands the proxy on through setProxyServer.
 */
public final class BrowserActivity {

    private static String proxyServer = "";

    private BrowserActivity() {
    }

    /** host:port of the proxy for the browser's connections, "" for none. */
    public static synchronized void setProxyServer(String proxy) {
        proxyServer = proxy == null ? "" : proxy;
    }

    public static synchronized String getProxyServer() {
        return proxyServer;
    }
}
