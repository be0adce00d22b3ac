/*
 * Declares the sync engine's calls: the server address (URL, optionally a port and whether it is
 * secure), credentials and auth token, batch sizes and options, initialising and resetting the
 * local sync, starting a session, upgrade checks and the schema. Every setter except setSchema,
 * and the blocking init and reset calls, throw KonyException. The InBackground init and reset
 * variants report through a SyncCallback. startSessionInBackground and the upgrade calls take no
 * callback and return nothing.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.listener.SyncListener;

/**
 * The sync engine: server, credentials, options and the sync session.
 */
public interface Sync {

	void setServerURL(String serverUrl) throws KonyException;
	void setServerURL(String serverUrl, int portNumber) throws KonyException;
	void setServerURL(String serverUrl, int portNumber, boolean isSecure) throws KonyException;
	void setUserId(String Userid) throws KonyException;
	void setPassword(String password) throws KonyException;
	void initSync() throws KonyException;
	void initSync(String passPhrase) throws KonyException;
	void initSyncInBackground(SyncCallback syncCallback);
	void initSyncInBackground(String passPhrase, SyncCallback syncCallback);
	void startSessionInBackground();
	void addListener(SyncListener syncListener);
	void resetSync() throws KonyException;
	void resetSyncInBackground(SyncCallback syncCallback);
	void setAuthToken(String authToken) throws KonyException;
	void setDownloadBatchSize(int pBatchSize) throws KonyException;
	void setUploadBatchSize(int pBatchSize) throws KonyException;
	void setSyncOptions(SyncOptions pSyncOptions) throws KonyException;
	void resetSyncOptions() throws KonyException;
	void isUpgradeRequiredInBackground();
	void performUpgradeInBackground();
	void setSchema(String[] schema);
}
