package com.wellato.sdk.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Helpers of the client: request ids, the stored login tokens and messaging subscription id,
 * connectivity, and masking of secrets in logs.
 */
class KonyUtil {

	private static String TAG = "KonyUtil";

	static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Keeps the claims token of a provider and makes it the last login provider.
	 */
	static void storeClaimsToken(String provider, String claimsToken) {
		// The key joins the provider name and CLAIMS_TOKEN with "_", so each provider keeps its
		// own token. The token is written before the last-provider marker.
		KonyClient.getStorageManager().storeItem(provider + "_" + KonyConstants.CLAIMS_TOKEN, claimsToken);
		KonyClient.getStorageManager().storeItem(KonyConstants.LAST_LOGIN_PROVIDER, provider);
	}

	static String getClaimsToken(String provider) {
		// The cast holds because storeClaimsToken stores a String. A provider with no stored token
		// gives null.
		return (String) KonyClient.getStorageManager().getItem(provider + "_" + KonyConstants.CLAIMS_TOKEN);
	}

	static String getLastLoginProvider() {
		return (String) KonyClient.getStorageManager().getItem(KonyConstants.LAST_LOGIN_PROVIDER);
	}

	static String getKSID() {
		return (String) KonyClient.getStorageManager().getItem(KonyConstants.APP_KS_ID);
	}

	static void storeKSID(String ksid) {
		KonyClient.getStorageManager().storeItem(KonyConstants.APP_KS_ID, ksid);
	}

	static void removeKSID() {
		KonyClient.getStorageManager().removeItem(KonyConstants.APP_KS_ID);
	}

	static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	static boolean isNetworkActive() {
		try {
			ConnectivityManager manager = (ConnectivityManager) KonyClient.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null, which counts as offline.
			// Any exception while asking, such as a missing permission, also yields false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			KonyLogger.e(TAG, "Unable to read the network state: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Keeps the last four characters and replaces the others with '*'.
	 */
	static String maskTheString(String value) {
		if (value == null) {
			return null;
		}
		// Strings of four characters or fewer come back unchanged. The length is kept, so "abcdef"
		// becomes "**cdef".
		int shown = Math.min(4, value.length());
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < value.length() - shown; i++) {
			masked.append('*');
		}
		return masked.append(value.substring(value.length() - shown)).toString();
	}
}
