/*
 * Opens a TCP connection, either to the target host and port or to proxyHost:proxyPort, wraps it
 * in TLS with a chosen SNI name and protocol, and then, if a payload is set, writes an HTTP
 * request and checks the reply's status line. The socket field is shared with close. It holds the
 * plain socket until the handshake succeeds and the TLS socket afterwards, so close ends whichever
 * layer is current. sendConnectAck answers non-200 replies, and HandshakeLogListener reports the
 * session once the handshake finishes.
 */
package unnamed;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.welrovio.openssh.tunnel.TLSSocketFactory;
import com.welrovio.openssh.tunnel.TunnelUtils;
import com.welrovio.vpn_status.VpnStatus2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import com.welrovio.cloakme.R;

public final class ProxySocketConnector implements SocketConnector {

    /**
     * connect sets this field, and it stays null until the first call, which is why close checks
     * for null.
     */
    public Socket socket;
    public final String sniHost;
    public final String proxyHost;
    public final int proxyPort;
    public final String payload;
    /**
     * A value of 0 enables every protocol the socket supports; any other value enables exactly one
     * protocol.
     */
    public final int tlsVersion;

    public ProxySocketConnector(String proxyHost, int proxyPort, String sniHost, String payload, int tlsVersion) {
        this.sniHost = sniHost;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.payload = payload;
        this.tlsVersion = tlsVersion;
    }

    @Override
    public final Socket connect(String host, int port) throws IOException {
        // When proxyHost is null or empty the connection goes straight to host:port. The field is
        // assigned before its connect call, so close can still release it if a later step fails.
        String connectHost = TextUtils.isEmpty(this.proxyHost) ? host : this.proxyHost;
        int connectPort = TextUtils.isEmpty(this.proxyHost) ? port : this.proxyPort;
        (socket = SocketChannel.open().socket()).connect(new InetSocketAddress(connectHost, connectPort));
        if (socket.isConnected()) {
            String sniHost = this.sniHost;
            SSLSocket sslSocket;
            try {
                SSLContext context = new TLSSocketFactory().createSslContext();
                // The TLS socket is layered over the existing connection and names the target host
                // and port as its peer, not the proxy.
                sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
                try {
                    // The SNI name comes from sniHost, which may differ from host. Any failure
                    // while setting it is swallowed, and the handshake then proceeds without the
                    // custom name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SNIHostName name = new SNIHostName(sniHost);
                        SSLParameters sslParameters = sslSocket.getSSLParameters();
                        ArrayList<SNIServerName> serverNames = new ArrayList<>();
                        serverNames.add(name);
                        sslParameters.setServerNames(serverNames);
                        sslSocket.setSSLParameters(sslParameters);
                    } else if (!(context.getSocketFactory() instanceof SSLCertificateSocketFactory)) {
                        // SNIHostName is not available below Android N, so setHostname is looked
                        // up by reflection on the socket's own class.
                        sslSocket.getClass().getMethod("setHostname", String.class).invoke(sslSocket, sniHost);
                    } else {
                        ((SSLCertificateSocketFactory) context.getSocketFactory()).setHostname(sslSocket, sniHost);
                    }
                } catch (Throwable e) {}
                // A TLS version of 0 enables every supported protocol, otherwise only the selected one.
                String[] protocols = {"TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};
                String protocol = protocols[0];
                int tlsVersion = this.tlsVersion;
                if (tlsVersion != 0) {
                    // For example, tlsVersion 3 fails the first two tests and matches the third,
                    // giving protocols[2], TLSv1.2. Values 1 and 2 give TLSv1 and TLSv1.1, and 4
                    // or 7 fall to protocols[3].
                    protocol = tlsVersion != 1 ? tlsVersion != 2 ? tlsVersion != 3 ? protocols[3] : protocols[2] : protocols[1] : protocols[0];
                } else {
                    protocols = sslSocket.getSupportedProtocols();
                }
                sslSocket.setEnabledProtocols(this.tlsVersion != 0 ? new String[]{protocol} : protocols);
                // The listener is registered before startHandshake so that it sees the handshake
                // complete.
                sslSocket.addHandshakeCompletedListener(new HandshakeLogListener(sslSocket));
                VpnStatus2.logStatusRes(R.string.msg_ssl_handshake_start);
                sslSocket.startHandshake();
            } catch (Exception e) {
                // The plain connection ends with the failed handshake, and with it the TLS layer over it.
                close();
                throw new IOException("SSL handshake failed\n" + e);
            }
            // The TLS layer takes over the plain socket and closes it when it is closed.
            socket = sslSocket;
        }
        // After a successful handshake this is the TLS socket, so the socket options and any
        // payload go over the encrypted layer.
        if (socket.isConnected()) {
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            if (!TextUtils.isEmpty(this.payload)) {
                String payload = this.payload;
                String request;
                if (payload != null) {
                    request = TunnelUtils.buildPayload(host, port, payload);
                } else {
                    request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n";
                }
                OutputStream outputStream = socket.getOutputStream();
                // When sendPayload reports false, the whole request is written here as ISO-8859-1
                // bytes and flushed.
                if (!TunnelUtils.sendPayload(request, outputStream)) {
                    try {
                        outputStream.write(request.getBytes(StandardCharsets.ISO_8859_1));
                    } catch (UnsupportedEncodingException e1) {
                        outputStream.write(request.getBytes());
                    }
                    outputStream.flush();
                }
                byte[] buffer = new byte[1024];
                InputStream inputStream = socket.getInputStream();
                // Only the first chunk read, up to 1024 bytes, becomes response and is checked
                // below. Later chunks are read until readAvailable returns 0 and serve only the
                // debug log.
                int count = SocketStreams.readAvailable(inputStream, buffer);
                String response = new String(buffer, 0, count, StandardCharsets.ISO_8859_1);
                VpnStatus2.logStatus("<strong>" + response + "</strong>");
                StringBuilder builder = new StringBuilder(response);
                while (true) {
                    int more = SocketStreams.readAvailable(inputStream, buffer);
                    if (more == 0) {
                        break;
                    }
                    builder.append("\n");
                    builder.append(new String(buffer, 0, more, StandardCharsets.ISO_8859_1));
                }
                if (builder.length() > 0) {
                    Log.d(ProxySocketConnector.class.getSimpleName(), builder.toString());
                }
                if (!response.startsWith("HTTP/")) {
                    throw new IOException("The proxy did not send back a valid HTTP response.");
                }
                // A status line such as "HTTP/1.1 200 OK" has spaces at indexes 8 and 12, so
                // substring(9, 12) yields "200"; shorter replies or other spacing are rejected.
                if (response.length() < 14 || response.charAt(8) != ' ' || response.charAt(12) != ' ') {
                    throw new IOException("The proxy did not send back a valid HTTP response.");
                }
                try {
                    int statusCode = Integer.parseInt(response.substring(9, 12));
                    // Three characters can still parse to a negative number such as "-12", which
                    // this range check rejects.
                    if (statusCode < 0 || statusCode > 999) {
                        throw new IOException("The proxy did not send back a valid HTTP response.");
                    }
                    // For 101 and 200 the socket is returned unchanged. Any other code, such as
                    // 403, first gets a success reply written back through sendConnectAck.
                    if (statusCode == 101) {
                        return socket;
                    }
                    if (statusCode != 200) {
                        VpnStatus2.logStatus("Sending HTTP 200 OK");
                        sendConnectAck(socket, response);
                        return socket;
                    }
                    return socket;
                } catch (NumberFormatException e1) {
                    throw new IOException("The proxy did not send back a valid HTTP response.");
                }
            }
        }
        return socket;
    }

    /**
     * Writes a success status line back on the same socket, reusing the protocol token from the
     * received first line: "HTTP/1.1" gets "200 OK", and anything else, such as "HTTP/1.0", gets
     * "200 Connection established". Write errors are printed, not rethrown, so connect still
     * returns the socket.
     */
    public final void sendConnectAck(Socket socket, String str) {
        try {
            String[] split = str.split("\r\n");
            OutputStream outputStream = socket.getOutputStream();
            if (split[0].split(" ")[0].equals("HTTP/1.1")) {
                outputStream.write((split[0].split(" ")[0] + " 200 OK\r\n\r\n").getBytes());
            } else {
                outputStream.write((split[0].split(" ")[0] + " 200 Connection established\r\n\r\n").getBytes());
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever layer the field currently holds and ignores close errors; before connect
     * has assigned a socket it does nothing.
     */
    @Override
    public final void close() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException unused) {
        }
    }

    /**
     * Logs the supported protocols without brackets, then the cipher suite, the negotiated
     * protocol and the peer principal of the finished handshake; an unverified peer only prints a
     * stack trace.
     */
    public static final class HandshakeLogListener implements HandshakeCompletedListener {
        public final SSLSocket socket;

        public HandshakeLogListener(SSLSocket sslSocket) {
            this.socket = sslSocket;
        }

        @Override // javax.net.ssl.HandshakeCompletedListener
        public final void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
            VpnStatus2.logStatus("Supported protocols: " + Arrays.toString(this.socket.getSupportedProtocols()).replace("[", "").replace("]", ""));
            VpnStatus2.logStatusRes(R.string.msg_handshake_done);
            VpnStatus2.logStatus("Cipher Suite: " + handshakeCompletedEvent.getSession().getCipherSuite());
            VpnStatus2.logStatus("Protocol: " + handshakeCompletedEvent.getSession().getProtocol());
            try {
                VpnStatus2.logStatus("Peer Principal: " + handshakeCompletedEvent.getSession().getPeerPrincipal().getName());
            } catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
            }
        }
    }
}
