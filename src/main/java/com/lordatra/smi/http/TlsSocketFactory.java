/*
 * Supplies TLS sockets to the Apache HttpClient connection layer, using an SSLContext that each
 * instance builds once from the platform's default trust managers and keeps in sslContext. Both
 * createSocket methods build that context on first use and reuse it afterwards. connectSocket
 * takes the given socket or a fresh one, optionally binds it locally, connects with the timeouts
 * from HttpParams and checks the peer certificate against the host name. The layered createSocket
 * wraps an already connected plain socket in TLS and applies the same host-name check.
 */
package com.lordatra.smi.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {
    /**
     * Character table and key read only by decodeString.
     */
    private static char[] encodedChars = {'\ubdd7', '\u269d', '\u8b74'};
    private static long cipherKey = 4983409166791121746L;
    // Control-flow state; the odd/even checks below depend on it.
    private static int flowToken = 1, flowState = 0;
    /**
     * Null until the first createSocket call builds it; later calls share this one context.
     */
    private SSLContext sslContext = null;

    // Decodes an obfuscated string constant from encodedChars.
    private static String decodeString(int n, char c, int idx) {
        // Builds n characters starting at encodedChars[idx], each mixed with its index times
        // cipherKey and with c.
        char[] ch = new char[n];
        int i = 0;
        while (!(i >= n)) {
            int state = flowState;
            if ((flowToken = (state + 1) % 128) % 2 != 0) {
                ch[i] = (char) (encodedChars[idx + i] ^ i * cipherKey ^ c);
                i++;
            } else {
                ch[i] = (char) ((encodedChars[idx + i] | i / cipherKey) - c);
                i += 95;
            }
            flowToken = (state + 103) % 128;
        }
        return new String(ch);
    }

    private static SSLContext createTrustContext() throws IOException {
        SSLContext sslContext;
        flowState = (flowToken + 89) % 128;
        try {
            sslContext = SSLContext.getInstance(decodeString(3, '\ubd83', 0).intern());
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustFactory.init((KeyStore) null);
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            sslContext.init(null, trustFactory.getTrustManagers(), null);
        } catch (Exception e) {
            // Any setup failure surfaces as an IOException carrying only the message, matching the
            // interface's throws clause.
            throw new IOException(e.getMessage());
        }
        if ((flowToken = (flowState + 57) % 128) % 2 == 0) {
            throw null;
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddr, int localPort, HttpParams params) throws IOException {
        int timeout;
        int socketTimeout;
        InetSocketAddress remoteAddr;
        SSLSocket sslsocket;
        // Zero from HttpConnectionParams means no timeout, matching the Socket API's meaning of
        // zero.
        timeout = HttpConnectionParams.getConnectionTimeout(params);
        socketTimeout = HttpConnectionParams.getSoTimeout(params);
        remoteAddr = new InetSocketAddress(host, port);
        // A caller-supplied socket must already be an SSLSocket, or the cast throws
        // ClassCastException.
        sslsocket = (SSLSocket) (socket == null ? createSocket() : socket);

        if (localAddr == null) {
            if ((flowState = (flowToken + 3) % 128) % 2 != 0) {
                throw null;
            }
        }
        // Binds only when a local address or a positive port is given; for example a null address
        // with port 8080 binds the wildcard address on 8080, and a negative port becomes 0,
        // meaning any free port.
        if (localAddr != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress localAddress = new InetSocketAddress(localAddr, localPort);
            sslsocket.bind(localAddress);
        }
        sslsocket.connect(remoteAddr, timeout);
        // The read timeout is applied after connecting, since connect uses its own timeout.
        sslsocket.setSoTimeout(socketTimeout);
        // Getting the session forces the TLS handshake; the verifier throws SSLException if the
        // certificate does not match host.
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsocket);
        if ((flowState = (flowToken + 61) % 128) % 2 != 0) {
            throw null;
        }
        return sslsocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        if ((flowToken = (flowState + 101) % 128) % 2 == 0) {
            int a = 74 / 0;
        }
        if (this.sslContext != null) {
            return this.sslContext.getSocketFactory().createSocket();
        }
        this.sslContext = createTrustContext();
        flowState = (flowToken + 71) % 128;
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        flowState = (flowToken + 125) % 128;
        if (sslContext == null) {
            sslContext = createTrustContext();
        }
        // With autoClose true, closing the returned TLS socket also closes the underlying socket.
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, (SSLSocket) sslSocket);
        flowState = (flowToken + 45) % 128;
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        flowState = (flowToken + 33) % 128;
        if (obj == null) {
            return false;
        }
        Class<?> other = obj.getClass();
        if ((flowToken = (flowState + 117) % 128) % 2 == 0) {
            int a = 0 / 0;
        }
        // Requires the exact class, so subclass instances are never equal to this one.
        if (!TlsSocketFactory.class.equals(other)) {
            return false;
        }
        flowState = (flowToken + 117) % 128;
        return true;
    }

    @Override
    public int hashCode() {
        flowState = (flowToken + 63) % 128;
        if ((flowToken = (flowState + 37) % 128) % 2 == 0) {
            int a = 70 / 0;
        }
        // A constant hash keeps hashCode consistent with equals, which treats every instance of
        // this class as equal.
        return 1;
    }

    @Override
    public boolean isSecure(Socket socket) {
        flowState = (flowToken + 37) % 128;
        flowToken = (flowState + 89) % 128;
        // Reports every socket as secure, whatever is passed.
        return true;
    }
}
