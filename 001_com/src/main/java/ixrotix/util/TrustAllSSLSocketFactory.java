/*
 * Apache HttpClient SSL socket factory backed by its own TLS SSLContext. Its trust managers come
 * from the default TrustManagerFactory, initialised with the keystore passed to the constructor.
 * Layered sockets are created through that context and checked by the inherited hostname verifier
 * before being returned. Unconnected sockets come straight from the context's factory.
 */
package ixrotix.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public TrustAllSSLSocketFactory(KeyStore truststore) throws KeyManagementException,
        KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        // The keystore also goes to the superclass; this context is what the overridden
        // createSocket methods use.
        sslContext = SSLContext.getInstance("TLS");
        TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        SSLSocket sslSocket =
            (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The hostname check throws an IOException on mismatch, so a layered socket is returned
        // only after the check passes.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
