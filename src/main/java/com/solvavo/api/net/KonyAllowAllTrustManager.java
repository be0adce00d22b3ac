/*
 * Supplies a trust manager whose client and server checks accept every certificate chain without
 * looking at it, and which reports no accepted issuers; one shared instance is made on first
 * request.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate: the trust manager of the allow-all certificate mode.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
	private static KonyAllowAllTrustManager instance = null;

	/**
	 * Synchronized so that callers racing on the first request still share a single instance.
	 */
	public static synchronized KonyAllowAllTrustManager getInstance() {
		if (instance == null) {
			instance = new KonyAllowAllTrustManager();
		}
		return instance;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
