/*
 * Produces TLS sockets whose SSLContext comes from process-wide static settings: a certificate
 * mode choosing trust managers, an optional client key from a PKCS12 bundle, and a
 * hostname-verification flag. Callers set these through the static methods before sockets are
 * made. Each createSocket call builds a fresh SSLContext from them, and applyProtocols then
 * adjusts the socket for the device SDK level. Trust managers are cached once a non-null array is
 * built, while key managers are read on every context build.
 */
package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class SecureSocketFactory extends SSLSocketFactory {
    /**
     * MODE_DEFAULT leaves trust managers null so SSLContext.init uses platform defaults,
     * MODE_VALIDATE trusts the bundled CA certificates, and MODE_ALLOW_ALL uses an allow-all trust
     * manager and the permissive hostname verifier.
     */
    public static int MODE_DEFAULT     = 0;
    public static int MODE_VALIDATE    = 1;
    public static int MODE_ALLOW_ALL   = 2;

    private static int certMode = MODE_DEFAULT;  
    /**
     * Filled by the first non-null result of createTrustManagers and never cleared here, so later
     * mode changes do not affect new sockets.
     */
    private static TrustManager[] trustManagers  = null;
    private static boolean verifyHostname = true;
    /**
     * Installed only when hostname checks are relaxed; it accepts every host.
     */
    private static HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
    /**
     * Null until loadClientCertificate succeeds; clearClientCertificate sets it back to null.
     */
    private static KeyManager[] keyManagers;

    public static SSLSocketFactory getSocketFactory()
    {
        return new SecureSocketFactory();
    }

    private static Socket applyProtocols(Socket s)
    {
        if (s != null && s instanceof SSLSocket)
        {
            SSLSocket ss = (SSLSocket) s;

            // Below SDK level 21, every supported protocol whose name starts with TLS is enabled
            // and the enabled cipher suites are reapplied; e.g. supported {SSLv3, TLSv1, TLSv1.2}
            // becomes {TLSv1, TLSv1.2}.
            if (KonyMain.mSDKVersion < 21)
            {
                String[] validProtocols = tlsProtocolsOnly(ss.getSupportedProtocols());
                String[] validCiphers = ss.getEnabledCipherSuites();

                if (validProtocols != null)
                    ss.setEnabledProtocols(validProtocols);

                if (validCiphers != null)
                    ss.setEnabledCipherSuites(validCiphers);
            }
            else
            {
                // From level 21 on, the enabled lists are only read and the socket keeps its
                // defaults.
                ss.getEnabledProtocols();
                ss.getEnabledCipherSuites();
            }
        }
        return s;
    }

    private static String[] tlsProtocolsOnly(String[] protocols)
    {
        if (protocols == null)
            return null;
        List<String> list = new ArrayList<String>();
        for (String p : protocols)
        {
            if (p != null && p.startsWith("TLS"))
                list.add(p);
        }
        // Returning null for no match makes applyProtocols leave the enabled protocols as they
        // were instead of setting an empty list.
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public static void applyHostnameVerifier(HttpsURLConnection conn) 
    {
        // Replaces the verifier only in allow-all mode or after hostname verification was switched
        // off; otherwise the connection keeps its own.
        if (certMode == MODE_ALLOW_ALL || !verifyHostname)
        {
            conn.setHostnameVerifier(hostnameVerifier);
        }
    }

    public static void setHostnameVerification(Object[] params)
    {
        // Null, empty or non-Boolean input is ignored and the previous setting stays.
        if (params != null && params.length > 0 && params[0] instanceof Boolean)
        {
            verifyHostname = (Boolean) params[0];
        }
    }

    private static SSLContext createSslContext() throws IOException
    {
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");

            KeyManager[] keyManagers = SecureSocketFactory.keyManagers;
            // A null result, as in default mode or after a failure, is recomputed on the next
            // call.
            if (trustManagers == null) {
                trustManagers = createTrustManagers();
            }

            // Null arrays make the context fall back to the platform's default key or trust
            // managers, and the random source is left to the provider.
            sc.init(keyManagers, trustManagers, null);

            return sc;
        }
        catch(Exception e)
        {
            // Only the message survives; the original exception is not attached as the cause.
            throw new IOException(e.getMessage());
        }
    }

    private static TrustManager[] createTrustManagers()
    {
        TrustManager[] trustManagers = null;

        if (certMode == MODE_VALIDATE)
        {
            // From SDK level 11 the platform factory is initialised with the bundled CA store; on
            // failure the array stays null.
            if (KonyMain.mSDKVersion >= 11)
            {
                String tmAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                try
                {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmAlgorithm);
                    tmf.init(loadBundledCaStore());
                    trustManagers = tmf.getTrustManagers();
                }
                catch (NoSuchAlgorithmException | KeyStoreException e)
                {
                    // Do nothing
                }
            }
            else
            {
                // Older levels wrap the store in LegacyKeyStoreTrustManager; if construction
                // fails, the array holds a single null entry.
                LegacyKeyStoreTrustManager ksvtm = null;
                try
                {
                    ksvtm = new LegacyKeyStoreTrustManager(loadBundledCaStore());
                }
                catch (NoSuchAlgorithmException | KeyStoreException e)
                {
                    // Do nothing
                }

                trustManagers = new TrustManager[] { ksvtm };
            }
        }
        else if (certMode == MODE_ALLOW_ALL)
        {
            trustManagers = new TrustManager[] { KonyAllowAllTrustManager.getInstance() };
        }

        return trustManagers;
    }

    private static KeyStore loadBundledCaStore()
    {
        KeyStore caStore = null;

        try
        {
            caStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty store for the bundled certificates.
            caStore.load(null, null);

            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            // Each file in the certs asset folder is parsed as one X.509 certificate and stored
            // under "ca" plus its index, e.g. the third file becomes ca2.
            String[] assets = KonyMain.getAppContext().getAssets().list("certs"); 

            for (int i = 0; i < assets.length; i++)
            { 
                String filePath = "certs/" + assets[i];

                InputStream caInput = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(filePath));

                Certificate ca;
                try {
                    ca = factory.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                caStore.setCertificateEntry("ca" + i, ca);
            }
        }
        catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e)
        {
            // Do nothing
        }

        // A failure stops loading; the caller gets the store as far as it was filled, or null when
        // the store type could not be obtained.
        return caStore;
    }

    public static synchronized void clearClientCertificate()
    {
        keyManagers = null;
    }

    /**
     * Expects a LuaTable whose map holds pass as a String and cert as a DataSource or a Base64
     * string of a PKCS12 bundle; the one password opens both the store and its key. Returns true
     * once keyManagers is replaced and false on I/O or key-store errors, while wrong argument
     * types raise a LuaError.
     */
    public static synchronized boolean loadClientCertificate(Object parameters)
    {
        boolean result;
        String password;

        InputStream caStream = null;

        try {
            LuaTable params = (LuaTable) parameters;
            Object caObj   = params.map.get("cert");
            Object passObj = params.map.get("pass");

            if (!(passObj instanceof String))
            {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }
            password = String.valueOf(passObj);

            if (caObj instanceof DataSource) {
                caStream = ((DataSource)caObj).getInputStream();
            } else if (caObj instanceof String) {
                byte[] caBytes = Base64Codec.decode((String) caObj);
                caStream = new ByteArrayInputStream(caBytes);
            } else {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }

            // caStream is null only when the DataSource yields no stream; key managers then stay
            // unchanged.
            if (caStream != null)
            {
                KeyStore clientStore = KeyStore.getInstance("pkcs12");
                clientStore.load(caStream, password.toCharArray());
                KeyManagerFactory keyGen = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyGen.init(clientStore, password.toCharArray());
                keyManagers = keyGen.getKeyManagers();
                result = true;
            }
            else
            {
                result = false;
            }
        } 
        catch (IOException e) 
        {
            result = false; 
        }
        catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e)
        {
            result = false;
        }
        finally
        {
            // Runs on every path, including a thrown LuaError.
            LuaValues.closeQuietly(caStream);
        }

        return result;
    }

    public static void setCertMode(int certMode) 
    {
        // Affects trust only until createSslContext has cached a non-null trust-manager array.
        SecureSocketFactory.certMode = certMode;
    }

    public SecureSocketFactory() {
        super();
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Each factory method builds a new SSLContext from the current static settings, delegates
        // to its socket factory and passes the result through applyProtocols.
        return applyProtocols(createSslContext().getSocketFactory().createSocket());
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return applyProtocols(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return applyProtocols(createSslContext().getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return applyProtocols(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return applyProtocols(createSslContext().getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over the already connected socket s.
        return applyProtocols(createSslContext().getSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // An empty array is returned when the context cannot be built, instead of throwing.
        String[] cipherSuites = new String[0];
        try {
            cipherSuites = createSslContext().getSocketFactory().getDefaultCipherSuites();
        } catch (IOException e) {
            // Return an empty array if SslContext is invalid
        }
        return cipherSuites;
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        String[] cipherSuites = new String[0];
        try {
            cipherSuites = createSslContext().getSocketFactory().getSupportedCipherSuites();
        } catch (IOException e) {
            // Return an empty array if SslContext is invalid
        }
        return cipherSuites;
    }
}
