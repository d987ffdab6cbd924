/*
 * Adapts a javax SSLSocketFactory to Apache HttpClient's LayeredSocketFactory, making SSL sockets
 * and checking the server hostname after each connect or layering. The shared default instance
 * wraps HttpsURLConnection's default factory, and the public constructor wraps a caller's factory.
 * connectSocket takes a given or new socket, binds it if a local address or port is requested,
 * connects with the timeouts from HttpParams, then verifies the host and closes the socket on
 * failure. The verifier starts out browser-compatible and can be swapped with setHostnameVerifier,
 * which on the shared instance affects every caller.
 */
package ixrotix.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PinnedSocketFactory implements LayeredSocketFactory {
    private final HostNameResolver hostNameResolver;

    /**
     * Not final: setHostnameVerifier replaces it, and connectSocket and the layered createSocket
     * read it on every call.
     */
    private X509HostnameVerifier hostnameVerifier;

    public static final X509HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();
    public static final X509HostnameVerifier browserCompatVerifier = new BrowserCompatHostnameVerifier();
    public static final X509HostnameVerifier strictVerifier = new StrictHostnameVerifier();

    private final SSLContext sslContext;

    
    private final SSLSocketFactory socketFactory;

    /**
     * Built at class load, so every caller of getDefaultInstance gets this one object and shares
     * any verifier change made on it.
     */
    private static final PinnedSocketFactory defaultInstance = new PinnedSocketFactory();
    
    public static PinnedSocketFactory getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Creates a new PinnedSocketFactory using the default SSL socket factory.
     */
	private PinnedSocketFactory() {
        super();
        this.hostnameVerifier = PinnedSocketFactory.browserCompatVerifier;
        this.hostNameResolver = null;
        this.sslContext = null;
        SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        this.socketFactory = socketFactory;
    }
    /**
     * Creates a new PinnedSocketFactory that wraps the given
     * {@link javax.net.ssl.SSLSocketFactory}
     *
     * @param factory the factory to wrap
     */
    public PinnedSocketFactory(final SSLSocketFactory factory) {
        super();
        this.hostnameVerifier = PinnedSocketFactory.browserCompatVerifier;
        this.hostNameResolver = null;
        this.sslContext = null;
        this.socketFactory = factory;
    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
     */
    @Override
    public Socket createSocket()
            throws IOException {
        // The cast throws ClassCastException if the wrapped factory returns a socket that is not
        // an SSLSocket.
        return (SSLSocket) this.socketFactory.createSocket();
    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String, int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(
            final Socket socket,
            final String host,
            final int port,
            final InetAddress localAddress,
            int localPort,
            final HttpParams params)
    throws IOException
    {
        if (host == null) {
            throw new IllegalArgumentException
            ("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException
            ("Parameters may not be null.");
        }

        // A caller-supplied socket is reused and must be an SSLSocket; otherwise a new one comes
        // from createSocket().
        SSLSocket sslsock = (SSLSocket)
        ((socket != null) ? socket : createSocket());

        // Binding happens only for a non-null local address or a positive port; for example, an
        // address with port -1 binds to port 0, so the system picks the port.
        if ((localAddress != null) || (localPort > 0)) {

            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"

            InetSocketAddress isa =
                new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }

        // Both timeouts come from params: the connect timeout bounds connect, and the read timeout
        // is set only once the connection is made.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress;
        // Both constructors set hostNameResolver to null, so the host name is resolved by
        // InetSocketAddress below.
        if (this.hostNameResolver != null) {
            remoteAddress = new InetSocketAddress(this.hostNameResolver.resolve(host), port);
        } else {
            remoteAddress = new InetSocketAddress(host, port);
        }


        try {
            sslsock.connect(remoteAddress, connTimeout);
        } catch (IOException iox) {
            // close a socket created here before re-throwing the exception
            if (socket == null) {
                try { sslsock.close(); } catch (Exception x) { /*ignore*/ }
            }
            throw iox;
        }
        sslsock.setSoTimeout(soTimeout);
        try {
            // Verification runs after connect, and any IOException it throws, such as an
            // SSLException on a host mismatch, closes the socket even if the caller supplied it.
            this.hostnameVerifier.verify(host, sslsock);
            // hostname verified
        } catch (IOException iox) {
            // close the socket before re-throwing the exception
            try { sslsock.close(); } catch (Exception x) { /*ignore*/ }
            throw iox;
        }

        return sslsock;
    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#isSecure(java.net.Socket)
     */
    @Override
    public boolean isSecure(final Socket socket)
            throws IllegalArgumentException {

        if (socket == null) {
            throw new IllegalArgumentException
                ("Socket may not be null.");
        }
        // check the socket type
        if (!(socket instanceof SSLSocket)) {
            throw new IllegalArgumentException
                ("Socket not created by this factory.");
        }
        // check whether connected
        if (socket.isClosed()) {
            throw new IllegalArgumentException
                ("Socket is closed.");
        }

        // Never returns false: a non-null, open SSLSocket counts as secure, and anything else
        // throws IllegalArgumentException.
        return true;

    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
    throws IOException
    {

        // Layers SSL over an already connected socket; autoClose decides whether closing the SSL
        // socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) this.socketFactory.createSocket(socket, host, port, autoClose);

        // A verification failure reaches the caller as the IOException thrown by verify.
        this.hostnameVerifier.verify(host, sslSocket);
        // hostname verified
        return sslSocket;
    }

    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
        // Null is rejected so that connectSocket and createSocket always have a verifier to call.
        if (hostnameVerifier == null)
            throw new IllegalArgumentException("Hostname verifier may not be null");
        this.hostnameVerifier = hostnameVerifier;
    }
}
