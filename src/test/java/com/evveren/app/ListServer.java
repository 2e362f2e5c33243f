/*
 * A loopback HTTP proxy for tests. The constructor binds a free port, points the http and https
 * proxy properties at it, and installs the shared TLS context as the default HttpsURLConnection
 * factory. One accept thread then hands each connection to its own serve thread. A plain request
 * is answered on the same socket, while a CONNECT is answered with 200, wrapped in server-side
 * TLS, and answered on the tunnel. reset() must run after each test that built one, because the
 * properties stay set after close().
 */
package com.evveren.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The tests' stand-in for the list server and the logo hosts, on this machine. The proxy settings
 * point the app's http and https requests at it; it answers a CONNECT to data.example with TLS
 * under a certificate made for the run, and every request with the body given for its path, or 404.
 */
final class ListServer implements AutoCloseable {
    /**
     * Built once per JVM and shared by every instance, both for the client's default socket
     * factory and for the server side of each tunnel.
     */
    private static SSLContext tls;
    private final ServerSocket server;
    /**
     * Keyed by path only, for example "/apps/list.json"; host and query are ignored.
     */
    private final Map<String, byte[]> bodies;

    ListServer(Map<String, byte[]> bodies) throws Exception {
        this.bodies = bodies;
        // Port 0 lets the system pick a free port, and binding to loopback keeps it off other
        // interfaces.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The client's factory trusts the same keystore that holds the server key, so the
        // generated certificate passes the handshake.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        // Both schemes go to one port: https arrives as a CONNECT and http as a request line with
        // an absolute URI.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        // One thread per connection, so a tunnel in mid-handshake does not hold up other clients.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // close() ends the loop.
            }
        });
        // A daemon thread, so a server that is never closed does not keep the test JVM running.
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes the port: a request to the list server then finds nothing listening. */
    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Takes the proxy settings back. */
    static void reset() {
        // Only the proxy properties are cleared; the default SSL socket factory set in the
        // constructor stays in place.
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    private void serve(Socket socket) {
        // The TLS layer is created with autoClose false, so this close of the plain socket is what
        // releases the connection.
        try (Socket plain = socket) {
            String request = head(plain.getInputStream());
            Socket answering = plain;
            // For example "CONNECT data.example:443 HTTP/1.1"; nothing reaches the client until
            // the 200 line is written, and the tunnelled request follows on the same socket.
            if (request.startsWith("CONNECT ")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Layers TLS over the connected socket; server mode makes this end present the
                // certificate, and the handshake runs on the first read below.
                SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                secure.setUseClientMode(false);
                request = head(secure.getInputStream());
                answering = secure;
            }
            byte[] body = bodies.get(URI.create(request.split(" ")[1]).getPath());
            String status = body == null ? "404 Not Found" : "200 OK";
            body = body == null ? new byte[0] : body;
            OutputStream out = answering.getOutputStream();
            // Connection: close with an exact Content-Length means each connection carries exactly
            // one request.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // The error is printed, and the socket still closes, so the client sees a failed
            // request.
            e.printStackTrace();
        }
    }

    /** Reads a request line and its headers, up to the blank line. */
    private static String head(InputStream in) throws IOException {
        // Reads one byte at a time so nothing past the blank line is taken off the stream; after a
        // CONNECT, the TLS bytes come next on the same socket. If the stream ends first, whatever
        // was read is returned, possibly empty.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
            if (bytes.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return bytes.toString(StandardCharsets.US_ASCII);
    }

    /** One key and certificate for data.example, made by the JDK's keytool, trusted by the client side. */
    private static synchronized SSLContext tls() throws Exception {
        // synchronized so concurrent serve threads cannot both run keytool; a failure leaves the
        // field null and the next call tries again.
        if (tls == null) {
            File store = Files.createTempDirectory("list-server").resolve("data.p12").toFile();
            char[] password = "password".toCharArray();
            // Runs the keytool of the running JDK; the SAN entry lets hostname checks for
            // data.example pass, and inheritIO sends its output to the test log.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "data", "-keyalg", "RSA", "-dname", "CN=data.example",
                    "-ext", "SAN=dns:data.example", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(password))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            // The one keystore is used both as key material and as trust store, so the self-signed
            // certificate is trusted by anything using this context.
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return tls;
    }
}
