package app.animation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small HTTP(S) server on 127.0.0.1 (a port of its own) for the networking tests:
 * /echo answers "METHOD|query|body|Cookie header"; /redirect sends 302 to /echo?from=redirect;
 * /gzip answers a gzip body; /cookie sets sid and lang; /lines answers three lines;
 * /integrity?good|bad answers with a right or wrong SHA256 integrity header (salt "salt").
 */
public final class LocalServer {
    private final HttpServer server;
    public final String base;

    private LocalServer(HttpServer server, String scheme) {
        this.server = server;
        // The context "/" matches every request path, so one handler serves the whole server.
        server.createContext("/", LocalServer::handle);
        server.start();
        // base is built after start from the port actually bound, not from the 0 that was asked
        // for.
        base = scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public static LocalServer http() throws Exception {
        // Port 0 lets the system pick any free port.
        return new LocalServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
    }

    /** HTTPS with the test key "server.p12" (name server.test); asks for a client certificate when clientAuth. */
    public static LocalServer https(boolean clientAuth) throws Exception {
        // Naming SunJSSE keeps these factories on the JDK provider even when another provider has
        // been put first in the provider order.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        // The same password opens the key store and the key inside it.
        kmf.init(keyStore("server.p12"), "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        // trust.p12 decides which client certificates are accepted when one is demanded.
        tmf.init(keyStore("trust.p12"));
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                // With clientAuth true, a handshake without a client certificate fails.
                ssl.setNeedClientAuth(clientAuth);
                params.setSSLParameters(ssl);
            }
        });
        return new LocalServer(server, "https");
    }

    public static KeyStore keyStore(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The resource is looked up next to this class; a missing one gives a null stream, and
        // KeyStore.load(null, ...) then yields an empty store.
        try (InputStream in = LocalServer.class.getResourceAsStream(name)) {
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    static String hex(String algo, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algo).digest(data)) {
            // Each byte becomes two upper-case hex digits, so a SHA-256 digest gives 64
            // characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            // The whole request body is read before any answer, so /echo can include it.
            ex.getRequestBody().transferTo(in);
            String path = ex.getRequestURI().getPath();
            // The raw query keeps any percent-escapes and is null when the URL has none, which
            // /echo then prints as "null".
            String query = ex.getRequestURI().getRawQuery();
            byte[] out;
            int code = 200;
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            if (path.equals("/redirect")) {
                // A relative Location sends the client back to this same server.
                ex.getResponseHeaders().set("Location", "/echo?from=redirect");
                code = 302;
                out = new byte[0];
            } else if (path.equals("/gzip")) {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (GZIPOutputStream g = new GZIPOutputStream(z)) {
                    g.write("zipped".getBytes("UTF-8"));
                }
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                out = z.toByteArray();
            } else if (path.equals("/cookie")) {
                // add, not set, keeps both cookies as separate Set-Cookie headers.
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "lang=es; Path=/");
                out = "set".getBytes("UTF-8");
            } else if (path.equals("/lines")) {
                out = "one\ntwo\nthree\n".getBytes("UTF-8");
            } else if (path.equals("/integrity")) {
                out = "{\"opstatus\":0}".getBytes("UTF-8");
                // The nonce is the part of the request's own X-Integrity header before the first
                // ';'; a request without that header gets a NullPointerException here, and the
                // catch closes the exchange.
                String nonce = ex.getRequestHeaders().getFirst("X-Integrity").split(";")[0];
                // The header is SHA256 of "Response:salt:", the nonce, ":" and the hex SHA256 of
                // the body, all in upper-case hex.
                String hash = hex("SHA256", ("Response:salt:" + nonce + ":" + hex("SHA256", out)).getBytes("UTF-8"));
                // Putting 00 in front makes the bad answer 66 characters long, so it can never
                // match the correct hash.
                ex.getResponseHeaders().set("X-Integrity", "good".equals(query) ? hash : "00" + hash);
            } else if (path.equals("/echo")) {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                // For example, a GET of /echo?q=1 with no body and no cookies gives
                // "GET|q=1||null".
                out = (ex.getRequestMethod() + "|" + query + "|" + in.toString("UTF-8") + "|" + cookie).getBytes("UTF-8");
            } else {
                code = 404;
                out = "missing".getBytes("UTF-8");
            }
            // For HttpServer, -1 means no body, while 0 would mean a chunked body of any length,
            // so the empty redirect sends no body.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            // On any failure the exchange closes without an answer, and the client sees a dropped
            // connection.
            ex.close();
        }
    }
}
