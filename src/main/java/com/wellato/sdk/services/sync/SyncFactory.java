package com.wellato.sdk.services.sync;

import android.content.Context;

import com.wellato.sdk.common.KonyException;

/**
 * Creates the sync engine and its local data store.
 */
public class SyncFactory {

	/**
	 * Each call returns a new engine, so callers keep the instance they configured.
	 */
	public static Sync getSyncInstance(Context context) throws KonyException {
		return new SyncImpl();
	}

	public static SyncDataStore getSyncDataStore() {
		return new SyncDataStoreImpl();
	}
}
