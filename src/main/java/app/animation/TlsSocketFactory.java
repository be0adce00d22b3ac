/*
 * Supplies sockets for the HTTP client's TLS connections, using process-wide settings kept in
 * static fields: trust mode, host-name verification and client-certificate key managers.
 * getSocketFactory returns a wrapper in the default trust mode and a new instance otherwise.
 * connectSocket connects a plain socket, then layers TLS over it through createSocket, which
 * builds an SSLContext, sets SNI, runs the handshake and checks the host name. Trust managers are
 * built on first use and reused, so a later setTrustMode does not change trust managers that
 * already exist.
 */
package app.animation;

import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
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
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

/**
 * <p> Below API level 21, this socket factory enables the TLS protocols
 * 		and the non-null, non-anonymous, non-export cipher suites
 * 		supported by the socket. </p>
 * <p> In the custom trust mode, certificates are checked against the
 * 		certificates bundled in the "certs" assets folder. In the
 * 		allow-all trust mode, all certificates are accepted. </p>
 * <p> Unless all certificates are accepted and if host name verification
 * 		is enabled, this socket factory checks for any host name mismatch. </p>
 */
public final class TlsSocketFactory
								implements LayeredSocketFactory, SocketFactory {

	/**
	 * Values for setTrustMode; TRUST_MODE_DEFAULT makes getSocketFactory return
	 * LayeredSocketFactoryWrapper instead of this class.
	 */
	public static int TRUST_MODE_DEFAULT = 0;
	public static int TRUST_MODE_CUSTOM = 1;
	public static int TRUST_MODE_ALLOW_ALL = 2;
	
	private static int trustMode = TRUST_MODE_DEFAULT;
	/**
	 * Built lazily by createSslContext from the trust mode at that moment and reused afterwards.
	 * While it is null, SSLContext.init uses the platform's default trust managers and the next
	 * call tries to build it again.
	 */
	private static TrustManager[] trustManagers = null;
	private static final HostnameVerifier hostnameVerifier =
			new StrictHostnameVerifier();
	private static boolean verifyHostname = true;
	/**
	 * Set by loadClientCertificate and cleared by resetKeyManagers; null lets SSLContext.init use
	 * its default key managers.
	 */
	private static KeyManager[] keyManagers = null;
	
	/**
	 * Below API level 21, replaces the enabled protocols and cipher suites with all supported ones
	 * minus the weak names. On other API levels, and for non-SSL or null sockets, the socket is
	 * returned unchanged.
	 */
	private static Socket enableCompatibleTls (Socket socket) {
		if (socket != null && socket instanceof SSLSocket) {
			SSLSocket sock = (SSLSocket) socket;

			if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
				// Enable the TLS protocols and the usable cipher suites
				// the socket supports.
				String[] protocols = sock.getSupportedProtocols();
				String[] cipherSuites = sock.getSupportedCipherSuites();
				if (protocols != null)
					sock.setEnabledProtocols (removeWeak (protocols,
							new String[] {"SSL"}));
				if (cipherSuites != null)
					sock.setEnabledCipherSuites (removeWeak (cipherSuites,
							new String[] {"_NULL_", "_anon_", "_EXPORT"}));
			} else {
				// Keep the enabled protocols and cipher suites as they are.
				sock.getEnabledProtocols();
				sock.getEnabledCipherSuites();
			}
		}
		return socket;
	}

	/**
	 * Keeps, in order, the names that contain none of the weak substrings; e.g. with {"SSL"},
	 * SSLv3 is dropped while TLSv1.2 is kept.
	 */
	private static String[] removeWeak (String[] names, String[] weak) {
		List<String> kept = new ArrayList<String>();
		for (String name : names) {
			boolean ok = true;
			for (String w : weak) {
				if (name.contains (w))
					ok = false;
			}
			if (ok)
				kept.add (name);
		}
		return kept.toArray (new String[kept.size()]);
	}
	
    /**
     * Ignored unless the first argument is a Boolean. After setting the flag, both HTTP client
     * classes are reset so that new clients pick it up.
     */
    public static void setVerifyHostname (Object[] param) {
        if (param != null
            && param.length > 0
            && param[0] instanceof Boolean) {
        
            verifyHostname = ((Boolean) param[0]).booleanValue();
            HttpConnector.resetClient();
            HttpRequestClient.resetClient();
        }
    }
    
	/**
	 * Creates a new TLS context on each call, using the current key managers and the cached trust
	 * managers. Any failure is rethrown as an IOException that carries only the message.
	 */
	private static SSLContext createSslContext() throws IOException {

		try {
			SSLContext sslContext = SSLContext.getInstance ("TLS");

			KeyManager[] keyManagers = TlsSocketFactory.keyManagers;

			if (trustManagers == null)
				trustManagers = createTrustManagers();
			sslContext.init(keyManagers, trustManagers, null);

			return sslContext;
		} catch (Exception e) {
			throw new IOException (e.getMessage());
		}
	}

	/**
	 * Custom mode loads the bundled certificates into a keystore: from API level 11 it goes
	 * through the default TrustManagerFactory, and below that through KeyStoreChainTrustManager.
	 * Errors are swallowed, so custom mode can yield null or an array holding null; the default
	 * mode yields null.
	 */
	private static TrustManager[] createTrustManagers() {
		TrustManager[] managers = null;

		if (trustMode == TRUST_MODE_CUSTOM) {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
    			String algorithm = 
    				TrustManagerFactory.getDefaultAlgorithm();
    			
    			try {
    			    TrustManagerFactory tmf =
    			    	TrustManagerFactory.getInstance(algorithm);
    			    KeyStore keyStore = loadCertificateStore();
    			    
    			    tmf.init (keyStore);
    			    managers = tmf.getTrustManagers();
    			} catch (NoSuchAlgorithmException nsae) {
    				;
    			} catch (KeyStoreException kse) {
    				;
    			}
			} else {
	            KeyStore keyStore = loadCertificateStore();
	            KeyStoreChainTrustManager trustMgr = null;
	            
	            try {
	                trustMgr = new KeyStoreChainTrustManager(keyStore);
	            } catch (NoSuchAlgorithmException a) {
	               ;
	            } catch (KeyStoreException kse) {
	               ;
	            }
	            
	            managers = new TrustManager[]{trustMgr};
			}
		} else if (trustMode == TRUST_MODE_ALLOW_ALL) {
			managers = new TrustManager[] {
    				KonyAllowAllTrustManager.getInstance()
        	};
		}

		return managers;
	}
	
    /**
     * Builds an empty keystore of the default type and adds each file in the certs assets folder
     * as an X.509 certificate under the aliases ca0, ca1 and so on, in listing order. On the first
     * error it returns the store with the entries added so far, or null if the store could not be
     * created.
     */
    private static KeyStore loadCertificateStore() {
		KeyStore trustStore = null;
		try {
	        String defaultKeyStoreType = KeyStore.getDefaultType();
	        trustStore = KeyStore.getInstance(defaultKeyStoreType);
	        trustStore.load(null, null);
			String certName, certPath;
			Certificate cert;
			CertificateFactory certFact =
				CertificateFactory.getInstance("X.509");

			// autoloads certificates from certs folder
			String[] certList =
				KonyMain.getAppContext().
					getAssets().list("certs");
			for (int i = 0; i < certList.length; i++) {
				certName = "ca" + i;
				certPath = "certs/" + certList[i];

				final InputStream is = new BufferedInputStream(
                        KonyMain.getAppContext().getAssets()
                            .open (certPath));
				try {
					cert = certFact.generateCertificate(is);
				} finally {
					is.close();
				}

				trustStore.setCertificateEntry(certName, cert);
			}
		} catch (final CertificateException ce) {
		} catch (final IOException ioe) {
		} catch (final NoSuchAlgorithmException nsae) {
		} catch (final KeyStoreException kse) {
		}

		return trustStore;
	}

	public static synchronized void resetKeyManagers() {
		keyManagers = null;
	}

	/**
	 * The default mode gets a LayeredSocketFactoryWrapper; any other mode value gets a new
	 * TlsSocketFactory.
	 */
	public static SocketFactory getSocketFactory() {
		SocketFactory factory;
		if (trustMode == TRUST_MODE_DEFAULT) {
			factory = new LayeredSocketFactoryWrapper();
		} else {
			factory = new TlsSocketFactory();
		}

		return factory;
	}
	
	/**
	 * Expects a table holding cert, either a DataSource or a Base64 string of PKCS#12 data, and
	 * pass, a string used to open both the store and its keys. A wrong type throws a LuaError;
	 * load errors return false and keep the previous key managers. New key managers apply to SSL
	 * contexts created afterwards.
	 */
	public static synchronized boolean loadClientCertificate (Object param) {
		InputStream is = null;
		try {
			LuaTable tab = (LuaTable) param;
			Object p12_cert = tab.map.get("cert");
			Object certPwd = tab.map.get("pass");
			String passphrase = null;
			boolean ret = false;
			
			if(certPwd instanceof String){
				passphrase = String.valueOf(certPwd);
			}else{
				throw new LuaError(
						100,
						"Error",
						"Invalid type of arguments for kony.net.loadClientCertificate() method");
			} 
			if(p12_cert instanceof DataSource){
				is = ((DataSource) p12_cert).getInputStream();
			}else if (p12_cert instanceof String){
			    byte[] result = Base64Codec.decode ((String) p12_cert);
				is = new ByteArrayInputStream (result);
			}else{
				throw new LuaError(
						100,
						"Error",
						"Invalid type of arguments for kony.net.loadClientCertificate() method");
			} 
			
			// A DataSource that returns a null stream leads to false.
			if(is!=null){
				KeyStore ks = KeyStore.getInstance ("pkcs12");
				ks.load (is, passphrase.toCharArray ());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(
						KeyManagerFactory.getDefaultAlgorithm ());
				kmf.init (ks, passphrase.toCharArray ());
				keyManagers = kmf.getKeyManagers ();	
				ret = true;
			}
			return ret;
		} catch (IOException ioe) {
		} catch (KeyStoreException kse) {
		} catch (NoSuchAlgorithmException nsae) {
		} catch (CertificateException ce) {
		} catch (UnrecoverableKeyException uke) {
		} finally {
		    // Runs on every path, including a thrown LuaError.
		    LuaValues.closeQuietly (is);
        }
		
		return false;
	}
	
	public static void setTrustMode(int mode) {
		trustMode = mode;
	}

	@Override
	public final Socket connectSocket (Socket socket, String host, int port,
			InetAddress arg3, int arg4, HttpParams arg5)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		// Ignores the local address, timeout and parameters, connects without a timeout, and then
		// layers TLS over the socket with autoClose true.
		socket.connect(new InetSocketAddress(host, port));
		return createSocket(socket, host, port, true);
	}

	@Override
	public final Socket createSocket () throws IOException {
		// Below API level 14 the unconnected socket comes from the TLS context; otherwise a plain
		// socket is returned, and TLS is added later by the layered createSocket.
		Socket socket = new Socket();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			socket = createSslContext ().getSocketFactory ().createSocket ();
			socket = enableCompatibleTls(socket);
		}
		return socket;
	}

	@Override
	public final Socket createSocket (Socket socket, String hostName, int port,
			boolean autoClose) throws IOException, UnknownHostException {

		String realHostName = hostName;

		// Writes the requested name into the private hostName field of the socket's InetAddress by
		// reflection; any failure is ignored and the connection goes ahead.
		try {
			Field hostField =
				InetAddress.class.getDeclaredField ("hostName");
			hostField.setAccessible(true);
			hostField.set(socket.getInetAddress(), realHostName);
		} catch (Exception e) {
			// likely errors: IllegalArgumentException, IllegalAccessException,
			// NullPointerException, NoSuchFieldException, SecurityException,
			// ExceptionInInitializerError
			// ignore.
		}

		socket =
			createSslContext().
				getSocketFactory().createSocket(socket, realHostName, port,
						autoClose);
		socket = enableCompatibleTls(socket);

		if (socket instanceof SSLSocket) {
			try {
				// Sets SNI by calling setHostname reflectively when the socket class provides it;
				// without it the handshake still goes ahead.
				Class[] paramTypes = new Class[1];
				paramTypes[0] = String.class;

				Method hostnameSetter =
					socket.getClass().getMethod("setHostname", paramTypes);
				hostnameSetter.invoke (socket, hostName);
			} catch (Exception e) {
				// no SNI
			}

			((SSLSocket) socket).startHandshake ();

			// The explicit handshake just before this makes the session available for the host
			// check.
			SSLSession session = ((SSLSocket) socket).getSession ();

			if (session == null) {
				throw new SSLException ("Cannot verify SSL socket without" +
									" session");
			}

			// verify hostname
			// if enabled, rely on the hostnameVerifier to do the work
			if (trustMode != TRUST_MODE_ALLOW_ALL) {
				// Reached only outside allow-all mode. With verification on, a strict-verifier
				// mismatch throws unless the negotiated suite is SSL_NULL_WITH_NULL_NULL.
				if (verifyHostname && !hostnameVerifier.verify
						(hostName, session)
						&& session.getCipherSuite().
							compareTo("SSL_NULL_WITH_NULL_NULL") != 0) {
					throw new SSLPeerUnverifiedException("Cannot verify" +
							" hostname: " + hostName);
				}
			}
		}

		return socket;
	}

	@Override
	public final boolean isSecure (Socket socket) throws IllegalArgumentException {
		// Reports every connection as secure, whatever socket is passed.
		return true;
	}
}
