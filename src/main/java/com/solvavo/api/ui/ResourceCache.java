package com.solvavo.api.ui;

import android.net.http.HttpResponseCache;

/**
 * The resources the app has fetched, kept in the HTTP response cache that HttpConnection installs.
 */
public final class ResourceCache {
	private static ResourceCache instance;

	private ResourceCache() {
	}

	/**
	 * Synchronized so two threads cannot create separate instances.
	 */
	public static synchronized ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	/**
	 * Writes the pending cache entries out (on reload), so the next context finds them.
	 */
	public final void cleanup() {
		// Null when no cache has been installed, in which case there is nothing to flush.
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
		}
	}
}
