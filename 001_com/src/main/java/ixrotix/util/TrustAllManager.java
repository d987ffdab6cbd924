/*
 * Trust manager whose client and server checks return without throwing for any chain and which
 * reports null as its accepted issuers.
 */
package ixrotix.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSSLSocketFactory socketFactory;

    TrustAllManager(TrustAllSSLSocketFactory factory) {
        socketFactory = factory;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
