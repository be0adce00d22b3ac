/*
 * Drives the native sync engine through one handle, syncPtr, which the constructor creates and
 * every native call receives. Callers set the server, credentials, options and schema, then call
 * initSync, which pushes DeviceInfo values, resolves the schema DDLs and hands both to the engine.
 * Background variants wrap the same calls: init and reset run in an AsyncTask that reports to a
 * SyncCallback, while session start and upgrade run in a bare Thread with no callback. The object
 * also stores a listener, a context and the last options set.
 */
package com.wellato.sdk.services.sync;

import android.os.AsyncTask;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.client.KonyLogger;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.listener.SyncContext;
import com.wellato.sdk.services.sync.listener.SyncListener;

import java.lang.reflect.Field;

/**
 * 
 * Sync is the interface to sync engine.
 * 
 * 
 * <p>The Sync instance performs all sync related calls.
 * 
 * 
 * <p>After instantiating, the sync instance requires additional settings such as
 * server url, user id and password.
 * 
 */
final class SyncImpl implements Sync {	
    
    
	/**
	 * The pointer for the JNI instance.
	 */
	private long syncPtr; 		
	
	/**
	 * The SyncContext instance.
	 */
	private SyncContext syncContext;
	
	/**
	 * The listener for the sync client instance.
	 */
	private SyncListener listener;
	
	/**
	 * The options for engine to carry out the sync instance.
	 */
	private SyncOptions syncOptions;
	
	/**
	 * DDL statements passed to ndkInit; set by setSchema or, if still null when initSync runs,
	 * loaded once by reflection and reused by later initSync calls.
	 */
	private String[] metaDataDdls;

    /**
     * C'tor.
     * Creates a Sync instance.
     * 
     * @throws KonyException Thrown when the initialization of the sync engine fails.
     */
	public SyncImpl() throws KonyException 
	{
        // Runs before the first native call, createSync; calling a native method whose library
        // isn't loaded throws UnsatisfiedLinkError.
        KonyClient.loadLibs();
		syncPtr = createSync();
	}
	private native long createSync();
	
	@Override
	public void setServerURL (String serverUrl) throws KonyException 
	{
		ndkSetServerURL(syncPtr, serverUrl);
	}
	private native void ndkSetServerURL (long pSyncPtr, String serverUrl) throws KonyException;
	
	
	@Override
	public void setServerURL (String serverUrl, int portNumber) throws KonyException
	{
		// The port is sent as a string, so 8080 is passed as "8080".
		ndkSetServerURL1(syncPtr, serverUrl, ""+portNumber);
	}
	private native void ndkSetServerURL1 (long pSyncPtr, String serverUrl, String portNumber) throws KonyException;
	
	
	@Override
	public void setServerURL (String serverUrl, int portNumber,boolean isSecure) throws KonyException 
	{
		ndkSetServerURL2(syncPtr, serverUrl, ""+portNumber, isSecure);
	}
	private native void ndkSetServerURL2 (long pSyncPtr, String serverUrl, String portNumber, boolean isSecure) throws KonyException;
	
	
	@Override
	public void setUserId (String Userid) throws KonyException 
	{
		ndkSetUserId (syncPtr, Userid);
	}
	private native void ndkSetUserId (long pSyncPtr, String userid) throws KonyException;
	
	
	@Override
	public void setPassword (String password) throws KonyException
	{
		ndkSetPassword(syncPtr, password); 
	}
	private native void ndkSetPassword(long pSyncPtr, String password) throws KonyException;
	
	
    private native boolean ndkSetDeviceInfo(long pSyncPtr, String os,String model,String version,String deviceId,String userAgent, String channel, String platform) throws KonyException ;
    /**
     * Called by every initSync, so device details are sent again on each initialisation;
     * getDeviceId_2 and getChannel read KonyClient.mContext, which must already be set.
     */
    private void setDeviceInfo() throws KonyException {    	
    	ndkSetDeviceInfo(syncPtr, DeviceInfo.getOS(),DeviceInfo.getModel(),DeviceInfo.getVersion(),DeviceInfo.getDeviceId_2(),DeviceInfo.getUserAgent(), DeviceInfo.getChannel(), DeviceInfo.getPlatform());
    }
	
	
	@Override
	public void initSync () throws KonyException 
	{	    
        setDeviceInfo();
        
		// For the package com.example.app this yields /data/data/com.example.app/databases; the
		// engine gets the folder and the name SyncDB as separate arguments.
		String databasePath = "/data/data/"+KonyClient.getContext().getPackageName()+"/databases";
		if(metaDataDdls == null) { // schema not given through setSchema, read the generated metadata
	        try {
			    // ddls must be a static String[] field, because get(null) reads it without an
			    // instance.
			    Class<?> syncGenMetaDataClass = Class.forName("com.wellato.sdk.services.sync.metadata.SyncGeneratedMetadata"); 
			    Field ddlsField =  syncGenMetaDataClass.getDeclaredField("ddls");
			    metaDataDdls = (String[])ddlsField.get(null);
				for(int i=0;i<metaDataDdls.length;i++){
		            KonyLogger.println(3, " metaDataDdls[ "+ i + " ] : " + metaDataDdls[i]);
				}
            } catch (NoSuchFieldException noField) {
                // Each reflection failure becomes a KonyException with its own code, carrying the
                // failure's message and its cause rather than the exception itself.
                throw new KonyException(noField.getMessage(), "KNY2003E", noField.getCause());
            } catch (SecurityException seci) {
                throw new KonyException(seci.getMessage(), "KNY2004E", seci.getCause());
            } catch (IllegalArgumentException illArg) {
                throw new KonyException(illArg.getMessage(), "KNY2009E", illArg.getCause());
            } catch (IllegalAccessException illAcc) {
                throw new KonyException(illAcc.getMessage(), "KNY2002E", illAcc.getCause());
            } catch (ClassNotFoundException catchNoClass) {
                throw new KonyException(catchNoClass.getMessage(), "KNY2006E", catchNoClass.getCause());
            }
		}
		// A setSchema call made after this point has no effect until initSync runs again.
		ndkInit(syncPtr, databasePath, metaDataDdls, "SyncDB");
	}

	private native void ndkInit(long pSyncPtr, String databasePath, String[] metaData, String databaseName) throws KonyException;
	
	
	@Override
	public void initSync (String passPhrase) throws KonyException 
	{
		// The pass phrase is set on the native instance first, so it is in place before ndkInit
		// runs.
		ndkSetPassPhrase(syncPtr, passPhrase);
		initSync();
	}
	private native void ndkSetPassPhrase(long pSyncPtr, String passPhrase) throws KonyException;
	
	
	@Override
	public void initSyncInBackground (final SyncCallback syncCallback)
	{
		// The worker thread runs initSync and stores any KonyException in error instead of
		// throwing it; onPostExecute, which AsyncTask runs on the main thread, then picks
		// onSuccess or onFailure from that field.
		new AsyncTask<Void, Void, Void>() {
			private KonyException error;
			
			@Override
			protected Void doInBackground(Void... params) {
				try {				    
					initSync();
				} catch (KonyException e) {
					error = e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (error == null)
				    syncCallback.onSuccess();
				else
					syncCallback.onFailure(error);
			}
		}.execute();
	}

	
	@Override
	public void initSyncInBackground (final String passPhrase, final SyncCallback syncCallback)
	{
		new AsyncTask<Void, Void, Void>() {
			private KonyException error;
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					initSync(passPhrase);
				} catch (KonyException e) {
					error = e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (error == null)
					syncCallback.onSuccess();
				else
					syncCallback.onFailure(error);
			}
		}.execute();
	}
	
	
	@Override
	public void startSessionInBackground() 
	{
		// The native call runs on a new plain thread and the method returns at once, giving the
		// caller no result or callback.
		new Thread() {
			@Override
			public void run() {
				ndkStartSession(syncPtr);
			}
		}.start();
	}
	private native void ndkStartSession(long pSyncPtr);
	
	
	@Override
	public void addListener(SyncListener syncListener)
	{
		// Holds only one listener, so a later call replaces the earlier one and null clears it.
		listener = syncListener;
	}
	
	/**
	 * Returns the current instance of SyncContext.
	 * 
	 * @return SyncContext.
	 */
	public SyncContext getContext() { return syncContext; }
	
	/**
	 * Sets the given value as the current instance of SyncContext.
	 * 
	 * @param syncContext the syncContext to set.
	 */
	public void setContext(SyncContext syncContext) {
		this.syncContext = syncContext;
	}
		
	/**
	 * Returns the current instance of SyncListener.
	 * 
	 * @return SyncListener.
	 */
	public SyncListener getListener() { return listener; }
	
	
	@Override
	protected void finalize() throws Throwable
	{
		// Only defers to Object.finalize; unlike SyncOptions and SyncFilter, it makes no native
		// clear call for syncPtr.
		super.finalize();
	}
	
	
	@Override
	public void resetSync() throws KonyException
	{
		ndkResetSync(syncPtr);
	}
	private native boolean ndkResetSync (long pSyncPtr) throws KonyException;

	
	@Override
	public void resetSyncInBackground (final SyncCallback syncCallback)
	{
		new AsyncTask<Void, Void, Void>() {
			private KonyException error;
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					resetSync();
				} catch (KonyException e) {
					error = e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (error == null)
					syncCallback.onSuccess();
				else
					syncCallback.onFailure(error);
			}
		}.execute();
	}
		
	
	@Override
	public void setAuthToken(String authToken) throws KonyException
	{
		setAuthTokenJNI(syncPtr, authToken);
	}
	public native void setAuthTokenJNI (long pSyncPtr, String authToken);
	
	
	@Override
	public void setDownloadBatchSize(int pBatchSize) throws KonyException
	{
		setDownloadBatchSizeJNI(syncPtr, pBatchSize);
	}
	private native void setDownloadBatchSizeJNI(long pSyncPtr, int pBatchSize);
	
	
	@Override
	public void setUploadBatchSize(int pBatchSize) throws KonyException
	{
		setUploadBatchSizeJNI(syncPtr, pBatchSize);
	}
	private native void setUploadBatchSizeJNI(long pSyncPtr, int pBatchSize);
	
	
	@Override
	public void setSyncOptions(SyncOptions pSyncOptions) throws KonyException 
	{
		// Keeping this reference stops the SyncOptions from being collected, since its finalize
		// frees the native options whose pointer is passed below.
		syncOptions = pSyncOptions;
		setSyncOptionsJNI(syncPtr, pSyncOptions.getOptionsPtr());
	}
	private native void setSyncOptionsJNI(long pSyncPtr, long optionsPtr);
	
	
	@Override
	public void resetSyncOptions() throws KonyException 
	{
		// Clears the options on the native side but leaves syncOptions pointing at the last object
		// set.
		resetSyncOptionsJNI(syncPtr);
	}
	private native void resetSyncOptionsJNI(long pSyncPtr);
	

	@Override
	public void isUpgradeRequiredInBackground()
	{
		new Thread() {
			@Override
			public void run() {
				// The boolean that ndkIsUpgradeRequired returns is discarded inside the thread.
				ndkIsUpgradeRequired(syncPtr);
			}
		}.start();
	}
	private native boolean ndkIsUpgradeRequired(long pSyncPtr);

	
	@Override
	public void performUpgradeInBackground()
	{
		new Thread() {
			@Override
			public void run() {
				ndkPerformUpgrade(syncPtr);
			}
		}.start();
	}
	private native boolean ndkPerformUpgrade(long pSyncPtr);

	
	@Override
	public void setSchema(String [] schema) {
		// Stored by reference and read only by initSync, so it must be set before initSync to take
		// effect; passing null makes initSync fall back to the generated metadata.
		metaDataDdls = schema;
	}
	
	
}
