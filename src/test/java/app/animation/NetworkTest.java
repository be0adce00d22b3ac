/*
 * Drives the runtime's networking classes against LocalServer: cookie storage, client certificates
 * with host-name and trust modes, the kony.net.HttpRequest object with multipart upload progress,
 * HTTPS through the HttpClient side, response integrity checks, and line-by-line reads with
 * listeners. Each test starts the app, either through Robolectric or AppHost.start, starts its own
 * server and stops it in finally. The cookie store, certificate and trust modes, trust-store
 * system properties, security providers and integrity config are all reached statically or
 * process-wide, so each test that changes them resets them in finally for the tests that follow.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaranex.token.AppHost;
import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

@RunWith(ApacheHttpRunner.class)
public class NetworkTest {

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key's missing value.
     */
    private static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    /** A GET through HttpConnection as the runtime runs it: the body, or "error <code>"; the response map in info. */
    private static String get(String url, HashMap[] info) {
        // Each call opens its own connection, and the finally block closes it whether the response
        // was read or refused.
        HttpConnection connection = new HttpConnection(url);
        connection.setConnectTimeout(1);
        connection.connect();
        try {
            // handleResponse gives the body at index 0 and the response information map at index
            // 1.
            Object[] result = HttpConnection.handleResponse(connection);
            if (info != null) {
                info[0] = (HashMap) result[1];
            }
            return (String) result[0];
        } catch (RequestException e) {
            return "error " + e.getErrorCode();
        } finally {
            connection.close();
        }
    }

    @Test
    public void cookiesKeptSentBackClearedByNamesAndAll() throws Exception {
        // Robolectric creates and sets up the app's activity before the static cookie manager is
        // used.
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        LocalServer server = LocalServer.http();
        try {
            get(server.base + "/cookie", null);
            String sent = get(server.base + "/echo", null);
            assertTrue(sent, sent.contains("sid=abc") && sent.contains("lang=es"));
            // Two stored cookies give two header entries for the root path.
            assertEquals(2, ((Vector) UrlConnectionCookieManager.getCookieHeaders(server.base + "/")).size());

            Vector names = new Vector();
            names.add("sid");
            // Only the named cookie is removed, so lang is still sent.
            UrlConnectionCookieManager.clearCookies(server.base + "/", names);
            sent = get(server.base + "/echo", null);
            assertTrue(sent, !sent.contains("sid=") && sent.contains("lang=es"));

            UrlConnectionCookieManager.clearAll();
            // After clearAll the echo shows GET, no query, an empty body and no Cookie header, and
            // the server prints each missing part as null.
            assertEquals("GET|null||null", get(server.base + "/echo", null));
            try {
                // A string that is not a URL is refused with LuaError code 1005.
                UrlConnectionCookieManager.clearCookies("no url", null);
                fail();
            } catch (LuaError e) {
                assertEquals(1005, e.code);
            }
        } finally {
            // The cookie store is static, so it is emptied here even when an assertion failed.
            UrlConnectionCookieManager.clearAll();
            server.stop();
        }
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void clientCertificateHostNameCheckAndTrustModes() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        // https(true) makes the server demand a client certificate, so each request that succeeds
        // here also shows that one was sent.
        LocalServer server = LocalServer.https(true);
        String url = server.base + "/echo";
        // The client key store is passed as Base64 text of the whole PKCS12 file, under the key
        // "cert".
        String client = Base64.getEncoder().encodeToString(Files.readAllBytes(
                Paths.get(LocalServer.class.getResource("client.p12").toURI())));
        // the platform trust store trusts the test server here
        System.setProperty("javax.net.ssl.trustStore", new File(LocalServer.class.getResource("trust.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Android's PKCS12 key store (BouncyCastle) gives the keys out without a key password
        Provider platformBc = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        // The provider found at the start is kept in platformBc and put back in finally, while a
        // new one goes first in the provider order.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        try {
            // A wrong password is reported as false rather than thrown.
            assertFalse(SecureSocketFactory.loadClientCertificate(table("cert", client, "pass", "wrong")));
            assertTrue(SecureSocketFactory.loadClientCertificate(table("cert", client, "pass", "secret")));
            // the certificate names server.test, not 127.0.0.1
            assertEquals("error 1000", get(url, null));
            // Turning the check off lets the same request through, which shows the host name was
            // the only thing stopping it.
            SecureSocketFactory.setHostnameVerification(new Object[] {Boolean.FALSE});
            assertEquals("GET|null||null", get(url, null));
            SecureSocketFactory.setHostnameVerification(new Object[] {Boolean.TRUE});

            // default mode with the platform's own trust store: the test server is not trusted
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            // Host names stay unchecked here, so this failure can only come from trust.
            SecureSocketFactory.setHostnameVerification(new Object[] {Boolean.FALSE});
            assertEquals("error 1000", get(url, null));
            SecureSocketFactory.setHostnameVerification(new Object[] {Boolean.TRUE});
            // allow-all trusts any server and skips the host name check
            SecureSocketFactory.setCertMode(SecureSocketFactory.MODE_ALLOW_ALL);
            assertEquals("GET|null||null", get(url, null));
            // the HttpClient side: TlsSocketFactory layers TLS with its own certificate and trust mode
            TlsSocketFactory.setTrustMode(TlsSocketFactory.TRUST_MODE_ALLOW_ALL);
            assertTrue(TlsSocketFactory.loadClientCertificate(table("cert", client, "pass", "secret")));
            int port = Integer.parseInt(server.base.substring(server.base.lastIndexOf(':') + 1));
            // The TLS socket is layered over a plain socket already connected to the port; true
            // makes closing the TLS socket close that one too, which happens at the end of the try
            // block.
            try (Socket tls = new TlsSocketFactory().createSocket(new Socket("127.0.0.1", port), "127.0.0.1", port, true)) {
                // Reading the session drives the handshake, and the peer name shows the server
                // presented its own certificate.
                assertEquals("CN=server.test", ((SSLSocket) tls).getSession().getPeerPrincipal().getName());
            }
            // without a client certificate the server refuses
            SecureSocketFactory.clearClientCertificate();
            // Allow-all mode is still set, so this failure comes only from the server's demand for
            // a client certificate.
            assertEquals("error 1000", get(url, null));
        } finally {
            // Every global change made by this test is undone here: the trust-store properties,
            // both factories' modes, the TlsSocketFactory key managers and the security providers.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            SecureSocketFactory.setCertMode(SecureSocketFactory.MODE_DEFAULT);
            TlsSocketFactory.setTrustMode(TlsSocketFactory.TRUST_MODE_DEFAULT);
            TlsSocketFactory.resetKeyManagers();
            Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            // Security.getProvider gives null when no BouncyCastle provider was installed, and
            // then none is put back.
            if (platformBc != null) {
                Security.addProvider(platformBc);
            }
            server.stop();
        }
    }

    @Test
    public void requestObjectGetAndMultipartPostWithProgress() throws Exception {
        AppHost.start();
        LocalServer server = LocalServer.http();
        File file = File.createTempFile("doc", ".txt");
        Files.write(file.toPath(), "file body".getBytes("UTF-8"));
        try {
            RecordingFunction done = new RecordingFunction();
            // done is the callback given to the request object, and it is called with the request
            // when a send finishes.
            Object request = KonyJavaScriptVM.newObject("kony.net.HttpRequest", done);
            AppHost.call("kony.net.HttpRequest", "open", request, "get", server.base + "/echo?q=1");
            AppHost.call("kony.net.HttpRequest", "send", request);
            assertSame(request, done.next()[0]);
            // The status comes back as a Double, 200.0.
            assertEquals(200.0, AppHost.call("kony.net.HttpRequest", "getStatus", request)[0]);
            // The echo shows GET, the raw query q=1, an empty body and no Cookie header.
            assertEquals("GET|q=1||null", AppHost.call("kony.net.HttpRequest", "getResponseText", request)[0]);

            RecordingFunction progress = new RecordingFunction();
            RecordingFunction loadEnd = new RecordingFunction();
            // The second request reuses done, so the next call on done belongs to this request.
            request = KonyJavaScriptVM.newObject("kony.net.HttpRequest", done);
            UploadRequest upload = (UploadRequest) AppHost.call("kony.net.HttpRequest", "getUpload", request)[0];
            // onprogress is set as a table field, while loadend goes through addEventListener, so
            // both ways of registering are covered.
            upload.setTable("onprogress", progress);
            AppHost.call("kony.net.Upload", "addEventListener", upload, "loadend", loadEnd);

            RequestParams params = new RequestParams();
            params.addParam("note", "hello", null);
            // The file part is named doc.txt, and the echoed body later shows that name as the
            // filename.
            params.addFileBody("doc.txt", new DataSource(file, 0L));
            AppHost.call("kony.net.HttpRequest", "open", request, "post", server.base + "/echo");
            AppHost.call("kony.net.HttpRequest", "send", request, params);

            // Only the first progress call is read: it comes from the upload object with a
            // positive amount.
            Object[] step = progress.next();
            assertSame(upload, step[0]);
            assertTrue((Double) step[1] > 0);
            // loadend is called with the request object, not with the upload.
            assertSame(request, loadEnd.next()[0]);
            assertSame(request, done.next()[0]);
            String body = (String) AppHost.call("kony.net.HttpRequest", "getResponseText", request)[0];
            // The echoed multipart body must hold the form field's name and value, and the file
            // part's name and content.
            assertTrue(body, body.startsWith("POST|") && body.contains("name=\"note\"") && body.contains("hello")
                    && body.contains("filename=\"doc.txt\"") && body.contains("file body"));
        } finally {
            // The temp file and the server are removed even when an assertion fails.
            file.delete();
            server.stop();
        }
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void requestObjectOverHttps() throws Exception {
        AppHost.start();
        // No client certificate is demanded here, so only trust in the server's certificate
        // matters.
        LocalServer server = LocalServer.https(false);
        // Allow-all trust on the HttpClient side accepts the test server's certificate.
        TlsSocketFactory.setTrustMode(TlsSocketFactory.TRUST_MODE_ALLOW_ALL);
        // Resetting the client right after the trust mode is set, and again in finally, keeps a
        // client made under one trust mode from serving requests under the other.
        HttpRequestClient.resetClient();
        try {
            RecordingFunction done = new RecordingFunction();
            Object request = KonyJavaScriptVM.newObject("kony.net.HttpRequest", done);
            AppHost.call("kony.net.HttpRequest", "open", request, "get", server.base + "/echo");
            AppHost.call("kony.net.HttpRequest", "send", request);
            assertSame(request, done.next()[0]);
            assertEquals("GET|null||null", AppHost.call("kony.net.HttpRequest", "getResponseText", request)[0]);
        } finally {
            TlsSocketFactory.setTrustMode(TlsSocketFactory.TRUST_MODE_DEFAULT);
            HttpRequestClient.resetClient();
            server.stop();
        }
    }

    @Test
    public void integrityHeaderCheckedAndBadConfigRefused() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        LocalServer server = LocalServer.http();
        try {
            // Responses are checked with SHA256 and the salt "salt", using the X-Integrity header,
            // which is the same header LocalServer reads the nonce from and answers in.
            ResponseValidator.configure(new Object[] {table("algo", "SHA256", "salt", "salt",
                    "headerName", "X-Integrity", "validateResp", Boolean.TRUE)});
            HashMap[] info = new HashMap[1];
            // The server builds its good hash from the nonce the client sent, so a match shows the
            // client sent X-Integrity and hashed the same way; the body itself comes back
            // unchanged.
            assertEquals("{\"opstatus\":0}", get(server.base + "/integrity?good", info));
            // integrityStatus in the response map is 1 for the matching header.
            assertEquals(1, info[0].get("integrityStatus"));
            get(server.base + "/integrity?bad", info);
            // The header with 00 in front gives an integrityStatus of 2.
            assertEquals(2, info[0].get("integrityStatus"));
            try {
                // A config without salt and validateResp is refused with code 101.
                ResponseValidator.configure(new Object[] {table("algo", "SHA256", "headerName", "X")});
                fail();
            } catch (LuaError e) {
                assertEquals(101, e.code);
            }
        } finally {
            // The validator config is global, so it is reset even after a failure.
            ResponseValidator.resetConfig();
            server.stop();
        }
    }

    @Test
    public void lineByLineRequestWithListeners() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        LocalServer server = LocalServer.http();
        // Listeners write into a blocking queue, and the test polls it with a timeout because
        // events may arrive after start returns.
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Status events are recorded as "status", the status and the code; the message is ignored.
        StatusListener status = (s, message, code) -> events.add("status " + s + " " + code);
        DataListener data = (type, line) -> events.add(line);
        try {
            DefaultHttpConnection connection = new DefaultHttpConnection();
            Hashtable params = new Hashtable();
            params.put("url", server.base + "/lines");
            params.put("method", "get");
            params.put("cookie", table("k", "v"));
            // The same connection object is connected three times with new parameters; its second
            // argument is 1 here and 0 in the later calls.
            connection.connect(params, 1, status, data);
            // start returns true, and the lines then arrive one per data event, without their line
            // breaks.
            assertTrue(connection.start());
            assertEquals("one", events.poll(5, TimeUnit.SECONDS));
            assertEquals("two", events.poll(5, TimeUnit.SECONDS));
            assertEquals("three", events.poll(5, TimeUnit.SECONDS));

            params.put("url", server.base + "/missing");
            connection.connect(params, 0, status, data);
            assertTrue(connection.start());
            // The server's 404 for an unknown path reaches the status listener as 1012, both as
            // the status and as the code.
            assertEquals("status 1012 1012", events.poll(5, TimeUnit.SECONDS));

            // Without a url, start returns false, and no listener hears anything within 200 ms.
            connection.connect(new Hashtable(), 0, status, data);
            assertFalse(connection.start());
            assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            server.stop();
        }
    }

    @Test
    public void requestObjectSendsTheOpenedMethod() throws Exception {
        AppHost.start();
        LocalServer server = LocalServer.http();
        try {
            RecordingFunction done = new RecordingFunction();
            Object request = KonyJavaScriptVM.newObject("kony.net.HttpRequest", done);
            // The method is given in lower case, and the echo shows it sent as PUT.
            AppHost.call("kony.net.HttpRequest", "open", request, "put", server.base + "/echo");
            AppHost.call("kony.net.HttpRequest", "send", request, "body");
            assertSame(request, done.next()[0]);
            // The plain string body arrives as is, between the null query and the null Cookie
            // header.
            assertEquals("PUT|null|body|null", AppHost.call("kony.net.HttpRequest", "getResponseText", request)[0]);
        } finally {
            server.stop();
        }
    }
}
