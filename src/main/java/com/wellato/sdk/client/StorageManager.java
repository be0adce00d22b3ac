package com.wellato.sdk.client;

/**
 * Persistent key-value store of the SDK. A value is read back with the type it was stored with.
 */
public interface StorageManager {

	/**
	 * Callers cast the result back to the type it was stored with.
	 */
	Object getItem(String key);

	void storeItem(String key, Object value);

	void removeItem(String key);
}
