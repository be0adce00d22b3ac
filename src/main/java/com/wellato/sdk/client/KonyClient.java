/*
 * Entry point of the client SDK: it loads the app's configuration, then hands out service objects
 * that read that configuration through static state. initAsync fetches the configuration
 * asynchronously, validates it through KonySettings and runs an anonymous login, and it reports
 * success only after that login. initWithServiceDoc applies a configuration document synchronously
 * and does not log in. App key, secret, URL, context, storage manager and the lazily created
 * messaging, metrics and sync instances live in static fields, so every KonyClient instance shares
 * them. The sync getter and the deprecated endpoint setters depend on init having populated
 * KonySettings, and several of them throw a "Call init First" message otherwise.
 */
package com.wellato.sdk.client;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.wellato.sdk.callback.InitCallback;
import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.common.IdentityServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;
import com.wellato.sdk.services.integration.IntegrationService;
import com.wellato.sdk.services.messaging.MessagingService;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.sync.Sync;
import com.wellato.sdk.services.sync.SyncFactory;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KonyClient {

	private static final String TAG = "KonyClient";
	/**
	 * Credentials and service URL are recorded only by initAsync; initWithServiceDoc leaves them
	 * untouched, so the getters return null after a synchronous init unless initAsync ran earlier.
	 */
	private static String mAppKey = null;
	private static String mAppSecret = null;
	private static String mServiceUrl = null;
	/**
	 * Set by both init methods and by setContext; ApplicationStatus, the metrics database and the
	 * sync factory all read it.
	 */
	public static Context mContext = null;
	public static StorageManager defaultStorageManager = null;
	protected static ApplicationStatus applicationStatus = null;
	/**
	 * These hold the handler and database from the last initializeCMSDB call; both are closed
	 * before that method returns, so they are not open connections for later use.
	 */
	private static DatabaseHandler databaseHandler = null;
	private static SQLiteDatabase sqliteDatabase = null;
	private static NetworkOptions networkOptions = null;
	/**
	 * Set by acceptSelfSignedCertificates or ignoreSSLCertErrors and read through
	 * isSelfSignedCertsAccepted; nothing in this class sets it back to false.
	 */
	private static boolean _isSelfSignedCertsAccepted = false;
	private static MetricsService mMetricsService = null;
	private static MessagingServiceImpl messagingServiceImpl = null;
	private static Sync mSyncInstance = null;
	/**
	 * Becomes true once getSyncObjectFromSyncFactory has configured and initialised the sync
	 * instance; this class never resets it.
	 */
	static boolean isSyncInitiazedAsService = false;
	private static KonyClient mKonyClient = null;

	/**
	 * Validation and the static assignments run on the calling thread; everything after
	 * fetchConfigFile happens in its callback. Any exception raised up to and during that call,
	 * including the null-argument check, is caught below and passed to initCallback.onFailure, and
	 * it is rethrown only when no callback was given.
	 */
	public void initAsync(Context context, final String appKey, final String appSecret, final String serviceUrl, final InitCallback initCallback)
			throws KonyException {

		try {
			if (context == null || appKey == null || appSecret == null || serviceUrl == null) {
				throw new KonyException("One of the value (Appkey, AppSecret, ServiceURL, Callback) is Null");
			}

			mAppKey = appKey;
			mAppSecret = appSecret;
			mServiceUrl = serviceUrl;
			mContext = context;
			defaultStorageManager = new KonyStorageManager();

			// Unlike initWithServiceDoc, this path obtains ApplicationStatus regardless of API
			// level.
			applicationStatus = ApplicationStatus.get(KonyClient.mContext);
			KonySettings.setAppKeySecret(mAppKey, mAppSecret);
			KonyServiceDocument serviceDocument = new KonyServiceDocument();
			serviceDocument.fetchConfigFile(mServiceUrl, new InitCallback() {
				@Override
				public void onSuccess(final JSONObject resultjson) {
					final JSONObject configFile = resultjson;
					if (configFile != null) {
						/****** Prepare App Configuration ******/
						boolean isValidConfig = KonySettings.setAppConfig(configFile);
						if (isValidConfig) {
							if (KonyLogger.isLoggable(TAG, 3)) {
								KonyLogger.d(TAG, "Config File SuccessFully Initialized" + resultjson);
							}
							// Init completes after the anonymous login
							getAnonymousLoginToken(initCallback, configFile);

						}
						else {
							if (KonyLogger.isLoggable(TAG, 6)) {
								KonyLogger.e(TAG, "Invalid Config File:" + KonySettings.currentException);
							}
							KonyException exception = new KonyException(KonySettings.currentException);
							// Do call back with failure
							if (initCallback != null) {
								initCallback.onFailure(exception);
							}
						}
					}
					else {
						// A null result counts as a fetch failure even though the fetch reported
						// success.
						if (KonyLogger.isLoggable(TAG, 6)) {
							KonyLogger.e(TAG, "Exception When Fetching the Config file : " + KonySettings.currentException);
						}
						KonyException exception = new KonyException(KonySettings.currentException);
						// Do call back with failure
						if (initCallback != null) {
							initCallback.onFailure(exception);
						}
					}
				}

				@Override
				public void onFailure(KonyException konyException) {
					if (initCallback != null) {
						initCallback.onFailure(konyException);
					}
				}
			});
		}
		catch (Exception e) {
			if (KonyLogger.isLoggable(TAG, 6)) {
				KonyLogger.e(TAG, "Got Exception When Initializing init" + e.getMessage());
			}
			// The original exception type is dropped and only its message is kept in the new
			// KonyException.
			KonyException exception = new KonyException(e.getMessage());
			// Do call back with failure
			if (initCallback != null) {
				initCallback.onFailure(exception);
			}
			else {
				throw exception;
			}
		}
	}

	/**
	 * This init method is used with the service doc passed directly
	 * 
	 * @param context
	 * @param appKey
	 * @param appSecret
	 * @throws KonyException
	 */
	public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc) throws KonyException {
		// First check whether its valid servicedoc. We do basic validation for app Name, App Id, Base Id
		if (null == serviceDoc) {
			throw new KonyException("Service Doc missing");
		}
		// isNull is true both when the key is absent and when it maps to JSON null, so either case
		// is rejected; the checks run as appId, baseId, name, and the first missing key is the one
		// reported.
		if (serviceDoc.isNull(KonyConstants.APP_APPID)) {
			throw new KonyException("Invalid App Config. appId is missing");
		}
		if (serviceDoc.isNull(KonyConstants.APP_BASEID)) {
			throw new KonyException("Invalid App Config. baseId is missing");
		}
		if (serviceDoc.isNull(KonyConstants.APP_NAME)) {
			throw new KonyException("Invalid App Config. name is missing");
		}

		// No credentials or URL are stored in the static fields here; the document is only applied
		// to KonySettings.
		mContext = context;
		defaultStorageManager = new KonyStorageManager();
		// ApplicationStatus is obtained only on Ice Cream Sandwich or newer; on older devices
		// applicationStatus keeps its previous value, which is null if no init has run.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			applicationStatus = ApplicationStatus.get(KonyClient.mContext);
		}

		// A null key or secret becomes an empty string, so KonySettings never receives null from
		// this path.
		KonySettings.setAppKeySecret((null == appKey) ? "" : appKey, (null == appSecret) ? "" : appSecret);

		// The result only controls the debug log; the method returns normally either way.
		boolean isValidServiceDoc = KonySettings.setAppConfig(serviceDoc);
		if (isValidServiceDoc) {
			if (KonyLogger.isLoggable(TAG, 3)) {
				KonyLogger.d(TAG, "Config File SuccessFully Initialized" + serviceDoc);
			}

		}
	}

	@Deprecated
	public static String getApplicationKey() {
		return mAppKey;
	}

	@Deprecated
	public static String getApplicationSecret() {
		return mAppSecret;
	}

	@Deprecated
	public static String getServiceURLString() {
		return mServiceUrl;
	}

	@Deprecated
	public static void setStorageManager(StorageManager strStorageManager) {
		defaultStorageManager = strStorageManager;
	}

	protected static StorageManager getStorageManager() {
		return defaultStorageManager;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		KonyClient.mContext = context;
	}

	// This method is going to load the existing library entries.
	public static void loadLibs() {
		// The libraries load in this fixed order; System.loadLibrary throws UnsatisfiedLinkError
		// if one is missing, and any later ones are then not loaded.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("sqlcipher_android");
		System.loadLibrary("database_sqlcipher");
		System.loadLibrary("synccore");
	}
	
	@Deprecated
	public static NetworkOptions getNetworkOptions() {
		return networkOptions;
	}

	@Deprecated
	public static void setNetworkOptions(NetworkOptions options) {
		networkOptions = options;
	}

	/**
	 * Logs in with the anonymous provider and null credentials. On success it hands off to
	 * performOnSuccessForInit; on failure it copies the identity error's message and code into a
	 * KonyException for initCallBack. An exception thrown while starting the login also goes to
	 * the callback, and it is dropped when the callback is null.
	 */
	static void getAnonymousLoginToken(final InitCallback initCallBack, final JSONObject configFile) {
		KonyLogger.d(TAG, "AnonymousLogin Service Started");
		try {
			IdentityServiceImpl anonymousLoginService = new IdentityServiceImpl(KonyConstants.AUTH_PROVIDER_ANONYMOUS);
			anonymousLoginService.loginInBackground(null, null, new LoginCallback() {

				@Override
				public void onSuccess() {
					KonyLogger.d(TAG, "Anonymous Login is Successfull");
					performOnSuccessForInit(initCallBack, configFile);
				}

				@Override
				public void onFailure(IdentityServiceException exception) {
					KonyLogger.d(TAG, "Anonymous Login Failed");
					KonyException kexception = new KonyException(exception.getErrorMessage(), exception.getErrorCode());
					if (initCallBack != null) {
						initCallBack.onFailure(kexception);
					}

				}
			});
		}
		catch (Exception e) {
			KonyLogger.printStackTrace(e);
			if (initCallBack != null) {
				initCallBack.onFailure(new KonyException(e.getMessage()));
			}
		}
	}

	@Deprecated
	public static void setMessagingServiceEndpoint(String url) throws KonyException {

		// A null or empty URL is ignored silently; the configuration check applies only to a
		// non-empty URL.
		if (url != null && url.length() > 0) {

			if (KonySettings.kmsConfiguration == null) {
				throw new KonyException("No Service Config Exist. Call init First");
			}
			KonySettings.kmsConfiguration.remove(KonyConstants.APP_URL);
			KonySettings.kmsConfiguration.put(KonyConstants.APP_URL, url);
		}
	}

	@Deprecated
	public static void setSyncServiceEndpoint(String url) throws KonyException {
		if (url != null && url.length() > 0) {

			if (KonySettings.syncConfiguration == null) {
				throw new KonyException("No Service Config Exist. Call init First");
			}
			KonySettings.syncConfiguration.remove(KonyConstants.APP_URL);
			KonySettings.syncConfiguration.put(KonyConstants.APP_URL, url);
		}
	}

	/**
	 * Maps each reporting type to the string that setReportingServiceEndpoint compares against:
	 * REPORT_TYPE_SESSION gives "session" and REPORT_TYPE_CUSTOM gives "custom".
	 */
	public enum KonyReportingType {
		REPORT_TYPE_SESSION(KonyConstants.APP_SESSION), REPORT_TYPE_CUSTOM(KonyConstants.APP_CUSTOM);
		private String stringVal;

		private KonyReportingType(String toString) {
			stringVal = toString;
		}

		@Override
		public String toString() {
			return stringVal;
		}
	}

	@Deprecated
	public static void setReportingServiceEndpoint(KonyReportingType type, String url) throws KonyException {
		String toString = null;
		if (type != null) {
			toString = type.toString();
		}
		// A null type, or a null or empty URL, makes the call do nothing. For example,
		// REPORT_TYPE_CUSTOM with a URL stores that URL under CUSTOM_URL.
		if (toString != null && url != null && url.length() > 0) {
			if (KonySettings.reportConfiguration == null) {
				throw new KonyException("No Service Config Exist. Call init First");
			}

			if (KonyConstants.APP_CUSTOM.equals(toString)) {
				KonySettings.reportConfiguration.remove(KonyConstants.CUSTOM_URL);
				KonySettings.reportConfiguration.put(KonyConstants.CUSTOM_URL, url);
			}
			else if (KonyConstants.APP_SESSION.equals(toString)) {
				KonySettings.reportConfiguration.remove(KonyConstants.SESSION_URL);
				KonySettings.reportConfiguration.put(KonyConstants.SESSION_URL, url);
			}
			else {
				KonyLogger.d(TAG, "Reporting type \"" + toString + "\" doesn't exist. Provide a valid Reporting type value");
			}
		}
	}

	@Deprecated
	public static void setIdentyServiceProviderEndpoint(String providerName, String url) throws KonyException {
		if (providerName != null && url != null) {
			if (KonySettings.authConfiguration == null) {
				throw new KonyException("No Service Config Exist. Call init First");
			}

			// The anonymous provider is rejected like an unknown one, so this method cannot change
			// its endpoint.
			if (KonySettings.authConfiguration.containsKey(providerName)
					&& !KonyConstants.AUTH_PROVIDER_ANONYMOUS.equals(providerName)) {
				List<String> data = KonySettings.authConfiguration.get(providerName);
				// Element 0 of the provider's list is the URL slot; the list is changed in place
				// and stored again under the same name, so any other elements are kept.
				data.set(0, url);
				KonySettings.authConfiguration.remove(providerName);
				KonySettings.authConfiguration.put(providerName, data);
			}
			else {
				throw new KonyException("Provider does not exist. Provide a valid provider name");
			}
		}
	}

	@Deprecated
	public static void setIntegrationServiceEndpoint(String serviceName, String url) throws KonyException {
		// A null name or URL throws, but when integrationConfiguration is null the call returns
		// without doing anything.
		if (serviceName == null || url == null) {
			throw new KonyException("No Service Config Exist. Call init First");
		}

		if (KonySettings.integrationConfiguration != null) {

			if (KonySettings.integrationConfiguration.containsKey(serviceName)) {

				KonySettings.integrationConfiguration.remove(serviceName);
				KonySettings.integrationConfiguration.put(serviceName, url);
			}
			else {
				throw new KonyException("Service does not exist. Provide a valid service name");
			}
		}
	}

	@Deprecated
	public static JSONObject getServiceDocument() {
		// Returns null when no storage manager is set, when nothing is stored under
		// KEY_KONY_SERVICE_DOCUMENT, or when the stored text is not valid JSON.
		JSONObject sd;
		String strServiceDoc = null;
		if (getStorageManager() != null) {
			strServiceDoc = (String) getStorageManager().getItem(KonyConstants.KEY_KONY_SERVICE_DOCUMENT);
		}
		try {
			sd = (strServiceDoc != null) ? new JSONObject(strServiceDoc) : null;
		}
		catch (JSONException e) {
			KonyLogger.d(TAG, "An error occured while geting back the ServiceDoc..");
			sd = null;
		}
		return sd;
	}

	/**
	 * Session capture errors are only logged, so a failure in ReportingServiceImpl does not stop
	 * the init success callback, which receives the fetched config file.
	 */
	static void performOnSuccessForInit(final InitCallback initCallBack, final JSONObject configFile) {
		KonyLogger.d(TAG, "Performing the callbacks for init success.");

		try {
			ReportingServiceImpl reportingService = new ReportingServiceImpl();
			reportingService.removeUserId();
			reportingService.captureSessionInfo(true);
		}
		catch (KonyException e) {
			KonyLogger.printStackTrace(e);
		}
		if (initCallBack != null) {
			initCallBack.onSuccess(configFile);
		}
	}

	@Deprecated
	public static void acceptSelfSignedCertificates() {
		/**
		 * Accepting self-signed certificates exposes the app to MITM attacks; use only for trusted content.
		 */
		_isSelfSignedCertsAccepted = true;
	}

	static boolean isSelfSignedCertsAccepted() {
		return _isSelfSignedCertsAccepted;
	}

	/**
	 * Returns a new KonyServiceDocument on every call; no instance is cached.
	 */
	public ServiceDoc getServiceDoc() {
		ServiceDoc mServiceDoc = new KonyServiceDocument();
		return mServiceDoc;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	/**
	 * Each call builds a new service; unlike messaging and metrics, identity and integration
	 * services are not cached.
	 */
	public IdentityService getIdentityService(String providerID) throws KonyException {
		return new IdentityServiceImpl(providerID);
	}

	public IntegrationService getIntegrationService(String serviceName) throws KonyException {
		return new IntegrationServiceImpl(serviceName);
	}

	/**
	 * Lazily creates one shared messaging service; the synchronized block makes the null check and
	 * the assignment one step for callers using the same KonyClient.
	 */
	public MessagingService getMessagingService() throws KonyException {

		synchronized (this) {
			if (messagingServiceImpl == null) {
				KonyLogger.d(TAG, "creating a new Messaging service Instance");
				messagingServiceImpl = new MessagingServiceImpl();
			}
			return messagingServiceImpl;
		}
	}

	public MetricsService getMetricsService() throws KonyException {

		synchronized (this) {
			if (mMetricsService == null) {
				KonyLogger.d(TAG, "creating a new Reporting service Instance ");
				// The field is assigned before the database step. If initializeCMSDB fails, this
				// call throws "Metrics Database setup failed", but later calls find the field
				// already set and return the service without trying the database again.
				mMetricsService = new ReportingServiceImpl();

				try {
					initializeCMSDB();
					KonyLogger.i(TAG, "Metrics CMS_DB initialized successfully");
				}
				catch (KonyException e) {
					throw new KonyException("Metrics Database setup failed");
				}
			}

			return mMetricsService;
		}
	}

	/**
	 * Opens the database named by DATABASE_NAME for writing through DatabaseHandler, then closes
	 * both in finally so no connection stays open. SQL and other exceptions are wrapped in
	 * KonyException with the cause kept.
	 */
	private void initializeCMSDB() throws KonyException {

		try {
			databaseHandler = new DatabaseHandler(getContext(), KonyConstants.DATABASE_NAME);
			sqliteDatabase = databaseHandler.getWritableDatabase();
		}
		catch (SQLException sqlex) {
			throw new KonyException("Error in getting SQLiteDatabase instance", sqlex);
		}
		catch (Exception ex) {
			throw new KonyException("Error in getting SQLiteDatabase instance", ex);
		}
		finally {
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (databaseHandler != null) {
				databaseHandler.close();
			}
		}
	}

	/**
	 * Only the pass phrase is taken from the options; null options, or a null pass phrase, lead to
	 * initSync without arguments.
	 */
	public Sync getSyncService(KonyFactoryOptions factoryOptions) throws KonyException {
		if (factoryOptions != null) {
			return getSyncObjectFromSyncFactory(factoryOptions.getPassPhrase());
		}
		else {
			return getSyncObjectFromSyncFactory(null);
		}

	}

	private Sync getSyncObjectFromSyncFactory(String passPhrase) throws KonyException {

		synchronized (this) {
			// The configuration and login checks run only when the instance is first created;
			// later calls skip them and reconfigure the existing instance.
			if (mSyncInstance == null) {
				// If SyncConfig doesnot exist The KonySettings currentexception exist
				if (KonySettings.syncConfiguration == null) {
					// When the settings hold an error from a failed init, that message is reported
					// instead of the generic one.
					if (KonySettings.currentException == null) {
						throw new KonyException("Call Init First");
					}
					else {
						throw new KonyException(KonySettings.currentException);
					}
				}

				if (KonyUtil.getLastLoginProvider() == null) {
					throw new KonyException("Login to the services First");
				}
				KonyLogger.d(TAG, "creating a new SYNC service Instance ");
				mSyncInstance = SyncFactory.getSyncInstance(KonyClient.getContext());
			}

			/*** Set Url AuthToken Properties To the SyncInstance***/
			mSyncInstance.setServerURL(KonySettings.syncConfiguration.get(KonyConstants.APP_URL) + "/");
			mSyncInstance.setAuthToken(KonyUtil.getClaimsToken(KonyUtil.getLastLoginProvider()));
			if (passPhrase != null) {
				mSyncInstance.initSync(passPhrase);
			}
			else {
				mSyncInstance.initSync();
			}
			isSyncInitiazedAsService = true;
			return mSyncInstance;
		}

	}

	public void setStorageMgr(StorageManager strStorageManager)
	{
		defaultStorageManager = strStorageManager;
	}
	
	public NetworkOptions getNWOptions()
	{
		return networkOptions;
	}
	
	public void setNWOptions(NetworkOptions options)
	{
		networkOptions = options;
	}
	
	/**
	 * The trust manager class is looked up with initialize set to false, so its static
	 * initialisers do not run. The flag is set only if the class is found; otherwise KonyException
	 * is thrown and the flag keeps its value.
	 */
	public void ignoreSSLCertErrors() throws KonyException {
		try {
			Class.forName("com.solvavo.api.net.KonyAllowAllTrustManager", false, this.getClass().getClassLoader());
		} catch (ClassNotFoundException ignored) {
			//Tell user to add KonyAllowAllTrustManager inorder to use this feature 
			throw new KonyException("Please add KonyAllowAllTrustManager inorder to use ignore SSL cert errors");
		}

		_isSelfSignedCertsAccepted = true;
	}
	
	/**
	 * Creates the shared instance used by the deprecated static entry points on first use.
	 */
	static KonyClient getKonyClientInstance()
	{
		if(mKonyClient == null)
			mKonyClient = new KonyClient();
		return mKonyClient;
	}
	
	/************* Deprecated Static Methods *************/
	@Deprecated
	public static void initInBackground(Context context, String appKey, String appSecret, String serviceUrl, InitCallback initCallback) throws KonyException {
		getKonyClientInstance().initAsync(context, appKey, appSecret, serviceUrl, initCallback);
	}
	
	/**
	 * Copies only the aid and aname entries, each converted with toString, into appConfiguration;
	 * other keys are ignored and a null map does nothing.
	 */
	public void setClientParams(Hashtable<String, Object> params){

		if (params != null) {
			if (params.containsKey(KonyConstants.APPID)) {
				KonySettings.appConfiguration.put(KonyConstants.APPID, (params.get(KonyConstants.APPID)).toString());

			}
			if (params.containsKey(KonyConstants.APPNAME)) {
				KonySettings.appConfiguration.put(KonyConstants.APPNAME, (params.get(KonyConstants.APPNAME)).toString());

			}
		}
	}
	
	
	/*************** SDK VERSION ************************/
	public static String getSdkVersion() {
		return KonyVersion.getSdkVersion();

	}
	
	public static String getSdkType() {
		return KonyVersion.getSdkType();

	}
	
}
