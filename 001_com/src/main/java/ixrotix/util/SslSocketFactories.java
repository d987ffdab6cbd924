/*
 * Hands out one of two process-wide Android SSL socket factories, each built on first request.
 * With allowAllCerts set it returns one from getInsecure, which skips certificate checks;
 * otherwise it returns a default one that checks them. The synchronized accessor builds each
 * factory at most once.
 */
package ixrotix.util;

import android.net.SSLCertificateSocketFactory;

import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactories {

    private static SSLSocketFactory secureFactory;
    private static SSLSocketFactory insecureFactory;

    public static final synchronized SSLSocketFactory getSslSocketFactory(boolean allowAllCerts) {
        if (allowAllCerts) {
            if (insecureFactory == null) {
                // 0 means no handshake timeout, and null means no SSL session cache.
                insecureFactory = SSLCertificateSocketFactory.getInsecure(0, null);
            }
            return insecureFactory;
        } else {
            if (secureFactory == null) {
                secureFactory = SSLCertificateSocketFactory.getDefault(0, null);
            }
            return secureFactory;
        }
    }
}
