/*
 * Holds the string keys, header names, MIME types and numeric flags that the client classes share,
 * so configuration maps, JSON payloads, HTTP requests and the metrics store all use the same
 * names. Several of these keys are looked up in configuration and stored documents, so changing a
 * value changes what existing data is matched against.
 */
package com.wellato.sdk.client;

/**
 * Package-private, so only classes in this package can use these names.
 */
class KonyConstants {

	public static final String KEY_MANDATORY_FIELDS = "mandatory_fields";
	public static final String APP_ALIAS = "alias";
	/**
	 * Provider used for the anonymous login during initAsync; setIdentyServiceProviderEndpoint
	 * refuses to change this provider's endpoint.
	 */
	public static final String AUTH_PROVIDER_ANONYMOUS = "$anonymousProvider";
	public static final String APP_KEY = "appkey";
	public static final String APP_SECRET = "appsecret";

	/**
	 * URL used for performing an HTTP Request
	 */
	public static final String APP_URL = "url";

	/**
	 * Used for adding subscription services
	 */
	public static final String APP_SUBSCRIBE = "subscribe";

	/**
	 * Used for deleting subscription services
	 */
	public static final String APP_UNSUBSCRIBE = "unsubscribe";

	public static final String APP_TYPE = "type";

	/**
	 * Used as the Subscription Store
	 */
	public static final String SUBSCRIPTION_STORE = "subscriptionstore";

	/**
	 * Used for getting subscription services
	 */
	public static final String APP_SUBSCRIPTION_SERVICE = "subscriptionService";

	/**
	 * Topic ID
	 */

	public static final String APP_UFID = "ufid";

	/**
	 * locatin co-ordinates
	 */

	public static final String APP_KEY_LONGITUDE = "longitude";
	public static final String APP_KEY_LATITUDE = "latitude";

	/**
	 * location
	 */

	public static final String APP_KEY_LOCNAME = "locname";

	/**
	 * Subscription Type
	 */
	public static final String APP_INTEGRATION = "integsvc";
	public static final String APP_REPORT = "reportingsvc";
	public static final String APP_KMS = "messagingsvc";
	/**
	 * These two values are what KonyReportingType.toString returns, and
	 * setReportingServiceEndpoint compares against them to choose between SESSION_URL and
	 * CUSTOM_URL.
	 */
	public static final String APP_SESSION = "session";
	public static final String APP_CUSTOM = "custom";
	public static final String APP_DEVICE_ID = "deviceId";
	public static final String APP_SYNC = "sync";
	public static final String APP_LOGIN = "login";

	/**
	 * Reporting URL
	 */
	public static final String CUSTOM_URL = "customurl";
	/**
	 * Key in the reporting configuration that setReportingServiceEndpoint replaces for the session
	 * type; CUSTOM_URL plays the same role for the custom type.
	 */
	public static final String SESSION_URL = "sessionurl";
	/**
	 * Key Name for use in mapping the appCofiguration JSONObject
	 */

	public static final String APPID = "aid";
	/**
	 * Together with APPID, these are the only keys setClientParams copies into appConfiguration;
	 * APPID and METRICS_AID hold the same text, "aid".
	 */
	public static final String APPNAME = "aname";
	public static final String APP_PROVIDER = "prov";
	public static final String APP_KS_ID = "ksid";
	public static final String APP_KEY_STARTINDEX = "startElement";
	public static final String APP_KEY_PAGE_SIZE = "elementsPerPage";
	/**
	 * APP_NAME, APP_BASEID and APP_APPID are the three keys initWithServiceDoc requires before it
	 * applies a service document.
	 */
	public static final String APP_NAME = "name";
	public static final String ID = "id";
	public static final String APP_BASEID = "baseId";
	public static final String APP_APPID = "appId";
	public static final String APP_OS_TYPE_KEY = "osType";
	public static final String APP_OS_TYPE_VALUE = "androidgcm";
	public static final String ERROR_MESSAGE = "message";
	public static final String ERROR_CODE = "errorCode";

	public static final String APP_SID = "sid";

	/**
	 * Authentication Types
	 **/
	public static final String AUTH_TYPE_ANONYMOUS = "anonymous";
	/* Request Type */
	public static final String REQUEST_TYPE_POST = "POST";

	/**
	 * HTTP method names in the upper-case form that HTTP request lines use.
	 */
	public static final String REQUEST_TYPE_GET = "GET";
	public static final String REQUEST_TYPE_DELETE = "DELETE";

	
	/**
	 * Table and column names for stored metrics events; they are kept together so that any
	 * statement touching this table uses the same identifiers.
	 */
	public static final String CMS_TABLE_NAME = "CMSEvents";
	public static final String EVENT_REQUEST_ID = "EventRequestID";
	public static final String EVENT_SEQID = "EventID";
	public static final String EVENT_JSON = "EventJSON";

	/**
	 * Content Type
	 */

	public static final String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
	/**
	 * Standard MIME types for form-encoded and JSON request bodies.
	 */
	public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Holds the Content-Type header name, which is paired with one of the two MIME types above.
	 */
	public static final String ACCEPT_ENCODING_CONTENT_TYPE = "Content-Type";

	public static final String USER_ATTRIBUTES_TAG = "user_attributes";
	public static final String PROFILE_TAG = "profile";
	public static final String PROVIDER_TOKEN = "provider_token";
	public static final String CLAIMS_TOKEN = "claims_token";

	public static final String REFRESH_TOKEN_TAG = "refresh_token";
	public static final String PROFILE_FIRSTNAME = "firstname";
	public static final String PROFILE_LASTNAME = "lastname";
	public static final String PROFILE_EMAIL = "email";
	/**
	 * PROFILE_USERID and USERID hold the same text, "userid", but are separate constants, so
	 * editing one does not change the other.
	 */
	public static final String PROFILE_USERID = "userid";
	public static final String PASSWORD = "password";
	/**
	 * These three hold the same text as METRICS_MFBASEID, METRICS_MFANAME and METRICS_MFAPPID, so
	 * profile and metrics payloads use identical field names.
	 */
	public static final String MFBASEID = "mfbaseid";
	public static final String MFANAME = "mfaname";
	public static final String MFAID = "mfaid";
	
	/**
	 * Error Codes
	 */
	public static final String CODE = "code";
	public static final String ERROR_DETAIL = "errorDetail";
	public static final String USERID = "userid";
	public static final String ERROR_CAUSE = "errorCause";
	public static final String MF_CODE = "mfcode";
	/**
	 * Kony Reserved Http Headers
	 */
	
	public static final String X_KONY_AUTHORIZATION_TOKEN = "X-Kony-Authorization";
	/**
	 * Request header names; HTTP treats header names case-insensitively, so their capitalisation
	 * does not matter on the wire.
	 */
	public static final String AUTHORIZATION_TOKEN = "Authorization";

	/**
	 * DataBase name
	 */

	public static final String DATABASE_NAME = "CMS_DB";

	/**
	 * LastLoginProvider
	 */
	public static final String LAST_LOGIN_PROVIDER = "LastLoginProvider";
	public static final String MESSAGING_AUTH_TOKEN = "authToken";

	/**
	 * Kony Context Flags
	 */
	public static final int TYPE_INTEGRATION = 3;
	/**
	 * Context flags with the distinct values 1 to 4; a new flag needs a value not already taken.
	 */
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_CLAIMS = 2;
	public static final int TYPE_METRICS = 4;

	// KonyServiceDocument key in the preferences
	public static final String KEY_KONY_SERVICE_DOCUMENT = "konyServiceDocument";

	/**
	 * Metrics Fields and Message Type
	 */

	public static final String METRICS_DEVICEMODEL = "dm";
	public static final String METRICS_OS = "os";
	public static final String METRICS_USERAGENT = "ua";
	public static final String METRICS_MFAPPID = "mfaid";
	public static final String METRICS_MFANAME = "mfaname";
	public static final String METRICS_MFID = "mfid";
	public static final String METRICS_MFNAME = "mfname";
	public static final String METRICS_MFBASEID = "mfbaseid";
	public static final String METRICS_STYPE = "stype";
	public static final String METRICS_SVCID = "svcid";
	public static final String METRICS_DEVICEID = "did";
	public static final String METRICS_AVERSION = "aver";
	public static final String METRICS_AID = "aid";
	public static final String METRICS_ANAME = "aname";
	public static final String METRICS_LAUNCHDATES = "launchDates";
	
	public static final String METRICS_CHANNEL = "chnl";
	public static final String METRICS_ATYPE = "atype";
	public static final String METRICS_KUID = "kuid";
	/**
	 * Metrics message types numbered 1 to 4; some share numbers with the context flags above, but
	 * the two sets are separate constants and can change independently.
	 */
	public static final int METRICS_SESSION_TYPE = 1;
	public static final int METRICS_CUSTOME_TYPE = 2;
	public static final int METRICS_INTEGRATION_TYPE = 3;
	public static final int METRICS_EVENTS_TYPE = 4;
	public static final String METRICS_EVENTS = "events";
	
	// Metrics SharedPreferences keys
	public static final String KEY_EVENTS_STORAGE = "customevents";
	public static final String KEY_EVENTS_STORAGE_COUNT = "customeventscount";
	public static final String METRICS_METRICS = "metrics";
	
	public static final String METRICS_KONYREPORTING_PARAMS = "konyreportingparams";
	public static final String METRICS_PLATFORM = "plat";
	
	public static final String SVCID_SENDEVENTS = "SendEvents";
	/**
	 * Matches text with no whitespace that ends in a dot and one of the listed image extensions;
	 * the inline (?i) makes only the extension case-insensitive. Matched against a whole string,
	 * "logo.PNG" matches, while "my logo.png" (space) and "logo.pngx" (extra letter) do not.
	 */
	public static final String EVENT_SUBTYPE_PATTERN_FOR_IMAGES = "([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)";
	
	public static final String METRICS_SDKVERSION = "sdkversion";
	public static final String METRICS_SDKTYPE = "sdktype";
	public static final String METRICS_RSID = "rsid";
	/**
	 * More request header names, grouped with the SDK type, version, request id and platform
	 * headers.
	 */
	public static final String Kony_APP_SECRET = "X-Kony-App-Secret";
	public static final String Kony_APP_KEY = "X-Kony-App-Key";
	public static final String Kony_SDK_Type = "X-Kony-SDK-Type";
	public static final String Kony_SDK_Version = "X-Kony-SDK-Version";
	public static final String X_KONY_REQUESTID = "X-Kony-RequestId";
	public static final String Kony_PLATFORM_Type = "X-Kony-Platform-Type";
	
	/**
	 * SQL keyword for ascending order in an ORDER BY clause.
	 */
	public static final String ORDERBY_ASCENDING = "ASC";
    
	public static final String HTTP_STATUS_CODE_MW = "httpStatusCode";
	/**
	 * Same text as the exception initAsync throws for null arguments; that method uses its own
	 * literal, so editing this constant does not change that message.
	 */
	public static final String INVALID_NULL_CONFIG = "One of the value (Appkey, AppSecret, ServiceURL, Callback) is Null";
	
}
