/*
 * Runs one HTTP request on its own thread and delivers the outcome to a callback. Constructors and
 * setters supply the URL, method, content type, body, header mode and accepted status codes.
 * executeAsync starts the thread, and run calls execute, which checks device connectivity and then
 * calls createConnection, addHeaders and fetchDataFromConnection in that order. The reply becomes
 * mResponse or mErrorResponse (plus a raw string for sync callbacks), and invokeCallBacks routes
 * them to a ServiceCallback or a SyncServiceCallback. A static block installs a process-wide
 * cookie manager, so every instance shares cookies with other HttpURLConnection users in the
 * process.
 */
package com.wellato.sdk.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdk.common.KonyException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries the state of a single request; as a Thread it can be started only once, so
 * every call needs a new instance.
 */
class RestRequestThread extends Thread {
    public final int HTTP_OK = HttpURLConnection.HTTP_OK;
    public final int HTTP_CREATED = HttpURLConnection.HTTP_CREATED;
    public final int HTTP_ACCEPTED = HttpURLConnection.HTTP_ACCEPTED;
    public final int HTTP_NOT_AUTHORITATIVE = HttpURLConnection.HTTP_NOT_AUTHORITATIVE;
    public final int HTTP_NO_CONTENT = HttpURLConnection.HTTP_NO_CONTENT;
    public final int HTTP_NO_PRESET = HttpURLConnection.HTTP_RESET;
    public final int HTTP_NO_PARTIAL = HttpURLConnection.HTTP_PARTIAL;

    static {
        // CookieHandler.setDefault is JVM-wide and runs once when the class loads;
        // HttpURLConnection then stores and resends cookies from any host, because the policy
        // accepts all.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Typed as Object because it may hold a ServiceCallback or a SyncServiceCallback;
     * invokeCallBacks dispatches on the runtime type and ignores any other type.
     */
    Object mCallBack;

    private Map customHeaders = null;
    private static String TAG = "KonyRestClient2";
    private String mHttpMethod;
    private String mURL;
    /**
     * Stays 0 until a response code is read, so failures before the request (no connectivity,
     * connection errors) reach onFailure with status 0.
     */
    protected int mHttpStatus;
    private String mContentType;
    private JSONObject mErrorResponse = null;
    private JSONObject mResponse = null;
    private Map mResponseHeaders = null;
    /**
     * Null means only status 200 is accepted; when set, only the listed codes are accepted, 200
     * included only if it is listed.
     */
    private int[] acceptedHttpCodes;
    private String syncResponse;
    /**
     * Never read here except to pass it back unchanged to the SyncServiceCallback.
     */
    private long objPtr;

    private HttpURLConnection conn;
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private int mTimeOut = 15000; // Timeout value for internet connection.

    /**
     * Filled by setBodyParameters and written only when the method is POST.
     */
    private byte[] requestBodyData;
    /**
     * Selects the built-in header set in addHeaders; the default -1 matches no case, so only
     * custom headers are sent.
     */
    private int callType = -1;
    /**
     * Sent as Authorization for call type 2 and as X-Kony-Authorization for call type 3.
     */
    private String ref_tok = null;

    public RestRequestThread () {
        customHeaders = null;
    }

    /*
     * Constructor for this class
     *
     * @param
     *
     * pURL URL of the server
     *
     * @param
     *
     * phttpMethod Http method to be used by the URL connection
     *
     * @param pContentType Type of the content in Http.
     */

    public RestRequestThread(String pURL, String phttpMethod, String pContentType) throws KonyException {
        // With this constructor no callback is set, so execute finishes without calling
        // invokeCallBacks.
        customHeaders = null;
        mURL = pURL;
        mHttpMethod = phttpMethod;
        mContentType = pContentType;
    }

    public RestRequestThread(String pURL, String phttpMethod, String pContentType, ServiceCallback pServiceCallBack)
            throws KonyException {
        customHeaders = null;
        KonyLogger.d(TAG, "KonyRestClient(" + pURL + ", " + phttpMethod + ", " + pContentType + " );");
        mURL = pURL;
        mHttpMethod = phttpMethod;
        mContentType = pContentType;
        mCallBack = pServiceCallBack;
    }

    /**
     * Request of the sync engine: method 1 is GET, any other POST; the headers are sent as custom
     * headers and the params as a form body. The reply goes to the callback with objPtr.
     */
    public RestRequestThread(String pURL, int method, ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params,
                           long pObjPtr, SyncServiceCallback pServiceCallBack) {
        mURL = pURL;
        // Only the value 1 maps to GET; any other value, including 0 or a negative number, gives
        // POST.
        mHttpMethod = (method == 1) ? "GET" : "POST";
        // Must be set before setBodyParameters below, which picks the body encoding from
        // mContentType; with any other type no body would be produced.
        mContentType = "application/x-www-form-urlencoded";
        mCallBack = pServiceCallBack;
        objPtr = pObjPtr;
        if (headers != null) {
            // Hashtable rejects null keys and values, so a header with a null name or value throws
            // NullPointerException here; a repeated name keeps its last value.
            customHeaders = new Hashtable();
            for (NameValuePair header : headers) {
                customHeaders.put(header.getName(), header.getValue());
            }
        }
        if (params != null) {
            // A Hashtable does not keep insertion order, so the form fields may be sent in a
            // different order than the list; duplicate names keep the last value.
            Hashtable body = new Hashtable();
            for (NameValuePair param : params) {
                body.put(param.getName(), param.getValue());
            }
            setBodyParameters(body);
        }
    }

    @Override
    public void run() {
        try {
            // execute handles KonyException itself and always tries to invoke the callback; this
            // catch only logs unchecked exceptions that escape it.
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to fetch from the URL connection
     */

    private void execute() throws KonyException {
        boolean hasPermissions = true;
        boolean isDeviceInNetwork = true;
        KonyLogger.d(TAG, "Network call execution starts..");
        try {
            // The connectivity check needs a Context; without one the device is assumed online and
            // the request is attempted.
            if (null != KonyClient.getContext()) {
                try {
                    isDeviceInNetwork = isConnected();
                } catch (SecurityException se) {
                    KonyLogger.printStackTrace(se);
                    throw new KonyException(se.getMessage(), "KNY2010E", se);
                }
            }
            // hasPermissions is always true here, so the branch depends only on isDeviceInNetwork;
            // no connection is opened in this case.
            if (!isDeviceInNetwork && hasPermissions) {
                KonyLogger.d(TAG, "Device has no connectivity...");
                mResponse = null;
                mErrorResponse = prepareNoConnectivityErrorJSON();
                // Both error paths store the value of BatchEventManager.getRequestID into
                // BatchEventManager.requestID before the callback runs.
                BatchEventManager.requestID = BatchEventManager.getRequestID();
            } else if (hasPermissions) {
                KonyLogger.d(TAG, "Network is Active");
                try {
                    // The order matters: headers can only be set after the connection object
                    // exists and before connect is called in fetchDataFromConnection.
                    createConnection();
                    addHeaders();
                    fetchDataFromConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while connecting, writing or reading is reported to the callback
                    // with error code 1000 and the cause in errorDetail.
                    throw new KonyException("Unknown Error occured", "1000", e);
                }
            }
        } catch (KonyException ke) {
            mResponse = null;
            mErrorResponse = prepareErrorJSON(ke);
            BatchEventManager.requestID = BatchEventManager.getRequestID();
        }
        KonyLogger.d("Network call execution ended.. calling callback: " + mCallBack);
        // Runs on success and on failure alike, after mResponse or mErrorResponse has been set.
        if (null != mCallBack) {
            invokeCallBacks();
        }
    }

    /**
     * The fixed error code 1011 marks the case where no request was made at all; message and
     * errorDetail carry the same text.
     */
    private JSONObject prepareNoConnectivityErrorJSON() {
        KonyLogger.d(TAG, "Preparing errorMessage for NO_CONNECTIVITY");
        JSONObject mErrorResponse = new JSONObject();
        try {
            mErrorResponse.put("message", "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.");
            mErrorResponse.put("errorCode", "1011");
            mErrorResponse.put("errorDetail", "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.");
        } catch (JSONException je) {
            KonyLogger.d(TAG, je.getMessage());
        }
        return mErrorResponse;
    }

    private JSONObject prepareErrorJSON(KonyException e) {
        KonyLogger.d(TAG, "Preparing errorMessage for NETWORK_ERRORS");
        JSONObject errorObject = new JSONObject();
        String errormsg = e.getMessage();
        String errorCode = e.getErrorCode();
        try {
            errorObject.put("message", errormsg);
            errorObject.put("errorCode", errorCode);
            // errorDetail holds the full stack trace text of the exception, which includes any
            // wrapped cause.
            errorObject.put("errorDetail", KonyUtil.getStackTrace(e));
        } catch (JSONException je) {
            KonyLogger.d(TAG, je.getMessage());
        }
        return errorObject;
    }

    private void fetchDataFromConnection() throws Exception {

        KonyLogger.d(TAG, "Fetching data from URL connection");
        // connect must follow addHeaders, because request properties cannot be changed once the
        // connection is established.
        conn.connect();
        if (mHttpMethod.equalsIgnoreCase("POST")) {
            OutputStream os = conn.getOutputStream();
            try {
                os.write(requestBodyData);
            } catch (Exception e) {
                KonyLogger.printStackTrace(e);
            } finally {
                os.close();
            }
        }
        KonyLogger.d(TAG, "Wrote data succesfully to server");
        InputStream instream;
        // getResponseCode blocks until the server replies or the read timeout expires.
        int resCode = conn.getResponseCode();
        // Any 2xx code reads the normal stream; all others read the error stream, which
        // HttpURLConnection may return as null when there is no body.
        if (isHttpSuccess(resCode)) {
            instream = conn.getInputStream();
        } else {
            instream = conn.getErrorStream();
        }

        KonyLogger.d(TAG, "Started reading the response from server.");

        // Set before getJSONContent because the fallback JSON objects it builds copy mHttpStatus
        // into httpStatusCode and httpresponse.
        mHttpStatus = resCode;
        String serviceFilterResponse = getServiceResponse(instream);
        JSONObject responseContent = getJSONContent(serviceFilterResponse);
        mResponseHeaders = conn.getHeaderFields();
        // Sync callbacks receive the raw body string and skip the opstatus checks. mResponse is
        // only set here for other callback types; for a sync callback a non-2xx code sets
        // mErrorResponse, with the body as errorDetail.
        if (!(mCallBack instanceof SyncServiceCallback)) {
            KonyLogger.d(TAG, "Got Status Code: " + mHttpStatus);
            if (isHttpCodeAccepted(resCode)) {
                int opstatus = getOpstatus(responseContent);
                KonyLogger.d(TAG, "opstatus: " + opstatus);
                // opstatus is checked only for status 200: a 200 with opstatus 5 becomes an error,
                // while an accepted 201 with opstatus 5 still becomes mResponse.
                if (resCode == HttpURLConnection.HTTP_OK && opstatus != 0) {
                    mResponse = null;
                    mErrorResponse = responseContent;
                } else {
                    mResponse = responseContent;
                    mErrorResponse = null;
                }
            } else {
                // A code not accepted by isHttpCodeAccepted, such as 404 with no accepted list,
                // hands the parsed body to onFailure.
                mResponse = null;
                mErrorResponse = responseContent;
            }
        } else {
            // CallBack is Synchronous call back
            Log.d(TAG, "Sync Service Call execution started, method: " + mHttpMethod + ", for URL: " + mURL
                    + ", and Content-Type: " + mContentType);
            long startTime = System.currentTimeMillis();
            long timeTaken = System.currentTimeMillis() - startTime;
            Log.d(TAG, "Sync Service Call execution ended, Total time elapsed: " + timeTaken + "ms");
            // The body here has its line breaks removed by getServiceResponse; for 2xx codes
            // mErrorResponse stays null and this string is the result.
            syncResponse = serviceFilterResponse;
            if (!isHttpSuccess(resCode)) {
                mErrorResponse = new JSONObject().put("message", KonyException.REQUEST_FAILED_ERROR_MESSAGE)
                        .put("errorCode", KonyException.REQUEST_FAILED_ERROR_CODE)
                        .put("errorDetail", serviceFilterResponse == null ? "" : serviceFilterResponse);
            }
        }
    }

    /**
     * Starts the service call on this thread
     */
    protected void executeAsync() {
        // A second call on the same instance throws IllegalThreadStateException, since a Thread
        // can be started only once.
        this.start();
    }

    /**
     * Method to instantiate the HttpURL Connection with all the required parameters
     */

    private HttpURLConnection createConnection() throws Exception {
        KonyLogger.d(TAG, "Instantiating the HttpURL Connection");
        // The prefix test is case-sensitive; the cast to HttpsURLConnection only succeeds because
        // an https URL opens that connection type.
        if (mURL.startsWith("https://")) {
            conn = (HttpsURLConnection) (HttpsURLConnection) new URL(mURL).openConnection();

        } else {
            conn = (HttpURLConnection) (HttpURLConnection) new URL(mURL).openConnection();
        }
        conn.setAllowUserInteraction(false);
        conn.setInstanceFollowRedirects(true);
        // Defaulting and writing back null as GET keeps the later equalsIgnoreCase calls on
        // mHttpMethod from failing.
        mHttpMethod = (mHttpMethod == null ? "GET" : mHttpMethod);
        conn.setRequestMethod(mHttpMethod); // Sets the method type
        conn.setConnectTimeout(mTimeOut);
        conn.setReadTimeout(mTimeOut);
        // Every method other than GET enables output, but fetchDataFromConnection writes the body
        // only for POST.
        if (!"GET".equalsIgnoreCase(mHttpMethod)) {
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }
        return conn;
    }

    private boolean isConnected() {
        boolean connected = false;
        KonyLogger.d(TAG, "Checking the connecivity status on device..");
        try {
            ConnectivityManager check = (ConnectivityManager) KonyClient.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The first network reported as CONNECTED ends the loop; any exception, including a
            // missing permission, is logged and leaves the result false, which execute treats as
            // no connectivity.
            NetworkInfo[] info = check.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                    break;
                }
            }
        } catch (Exception e) {
            KonyLogger.printStackTrace(e);
        }
        return connected;
    }

    /*****************************************************************************************
     * @param contentType
     ****************************************************************************************/
    protected void setContentType(String contentType) {
        KonyLogger.d(TAG, "setContentType:  " + contentType);
        // Call this before setBodyParameters, because the body is encoded once, using the content
        // type current at that moment.
        mContentType = contentType;
    }

    /*****************************************************************************************
     * @param httpMethod
     ****************************************************************************************/
    protected void setHttpMethod(String httpMethod) {
        KonyLogger.d(TAG, "setHttpMethod:  " + httpMethod);
        // A null value is turned into GET later by createConnection.
        mHttpMethod = httpMethod;
    }


    protected void setHeaders(int type, String refreshToken) {
        KonyLogger.d(TAG, "setHeaders called");
        // Only stored here; the headers are applied in addHeaders once the connection exists.
        callType = type;
        ref_tok = refreshToken;
        KonyLogger.d(TAG, "setHeaders Ended");
    }

    /**
     * Adding custom headers to the request
     *
     * @param headers :: Header key value Map
     */
    protected void setHttpHeaders(Map headers) {
        KonyLogger.d(TAG, "setHttpHeaders called");
        // Replaces any headers from the sync constructor; these are applied after the built-in
        // ones, so a same-named entry overrides them.
        customHeaders = headers;
    }

    /**
     * @param parameters : Params that are to be set
     *                   <p/>
     *                   Intializes the class with request body parameters
     */
    protected void setBodyParameters(Object parameters) {
        KonyLogger.d(TAG, "setBodyParameters called ");
        if (parameters != null) {
            try {
                if (KonyLogger.isLoggable("KonySdk", 3)) {
                    KonyLogger.d(TAG, "Request Parameters : " + parameters.toString());
                }
                // The type must match exactly: "application/json; charset=utf-8" matches neither
                // branch and leaves requestBodyData unchanged.
                if ("application/json".equals(mContentType)) {
                    KonyLogger.d(TAG, "Content is application/json");
                    // The parameters must be a JSONObject for JSON and a Hashtable for form
                    // encoding; a wrong type throws ClassCastException, which is logged and leaves
                    // no new body.
                    requestBodyData = ((JSONObject) parameters).toString().getBytes("UTF-8");
                } else if ("application/x-www-form-urlencoded".equals(mContentType)) {
                    KonyLogger.d(TAG, "Content is application/x-www-form-urlencoded");
                    requestBodyData = getDataStringURLEncoded((Hashtable) parameters).getBytes("UTF-8");
                }
            } catch (Exception e) {
                KonyLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Produces key=value pairs joined by &, each side URL-encoded as UTF-8; for example {a=1 2}
     * gives "a=1+2"; null or empty input gives an empty string.
     */
    private String getDataStringURLEncoded(Hashtable params) throws UnsupportedEncodingException {
        KonyLogger.d(TAG, "Creating URLencoded payload..");
        StringBuilder result = new StringBuilder();
        boolean first = true;
        if (params != null && params.size() > 0) {
            Iterator<?> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                // The flag puts & only between pairs, so two pairs give "a=1&b=2" with no leading
                // or trailing separator.
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(key.toString(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            }
        }
        return result.toString();
    }

    /*****************************************************************************************
     * Adds the headers for the request body.
     ****************************************************************************************/
    protected void addHeaders() {
        KonyLogger.d(TAG, " Adding headers to connection object");
        switch (callType) {
            case 1:
                // Types 1, 2 and 4 send the app key and secret from KonySettings.appConfiguration
                // plus SDK type, version and platform.
                conn.setRequestProperty("X-Kony-App-Key", KonySettings.appConfiguration.get("appkey"));
                conn.setRequestProperty("X-Kony-App-Secret",
                        KonySettings.appConfiguration.get("appsecret"));
                conn.setRequestProperty("Content-Type", mContentType);
                conn.setRequestProperty("X-Kony-SDK-Type", KonyVersion.getSdkType());
                conn.setRequestProperty("X-Kony-SDK-Version", KonyVersion.getSdkVersion());
                conn.setRequestProperty("X-Kony-Platform-Type", KonyVersion.getPlatformType());
                // A fresh UUID per request for types 1 to 3; type 4 instead reuses
                // BatchEventManager.getRequestID so a batch shares one id.
                conn.setRequestProperty("X-Kony-RequestId", KonyUtil.generateUUID());
                break;
            case 2:
                conn.setRequestProperty("X-Kony-App-Key", KonySettings.appConfiguration.get("appkey"));
                conn.setRequestProperty("X-Kony-App-Secret",
                        KonySettings.appConfiguration.get("appsecret"));
                conn.setRequestProperty("Content-Type", mContentType);
                conn.setRequestProperty("Authorization", ref_tok);
                conn.setRequestProperty("X-Kony-SDK-Type", KonyVersion.getSdkType());
                conn.setRequestProperty("X-Kony-SDK-Version", KonyVersion.getSdkVersion());
                conn.setRequestProperty("X-Kony-Platform-Type", KonyVersion.getPlatformType());
                conn.setRequestProperty("X-Kony-RequestId", KonyUtil.generateUUID());
                break;
            case 3:
                // Type 3 sends only the token, the content type and a request id, without app key
                // or SDK headers.
                conn.setRequestProperty("X-Kony-Authorization", ref_tok);
                conn.setRequestProperty("Content-Type", mContentType);
                conn.setRequestProperty("X-Kony-RequestId", KonyUtil.generateUUID());
                break;
            case 4:
                // For batch Request
                conn.setRequestProperty("X-Kony-App-Key", KonySettings.appConfiguration.get("appkey"));
                conn.setRequestProperty("X-Kony-App-Secret",
                        KonySettings.appConfiguration.get("appsecret"));
                conn.setRequestProperty("Content-Type", mContentType);
                conn.setRequestProperty("X-Kony-SDK-Type", KonyVersion.getSdkType());
                conn.setRequestProperty("X-Kony-SDK-Version", KonyVersion.getSdkVersion());
                conn.setRequestProperty("X-Kony-Platform-Type", KonyVersion.getPlatformType());
                conn.setRequestProperty("X-Kony-RequestId", BatchEventManager.getRequestID());
                break;
        }
        /**
         * To set a header dynamically
         */
        if (customHeaders != null && customHeaders.size() > 0) {
            Iterator<?> keys = customHeaders.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                conn.setRequestProperty(key.toString(), customHeaders.get(key).toString());
            }
        }
    }

    /**
     * Method to call the registered callbacks
     */

    private void invokeCallBacks() {
        KonyLogger.d("Now Calling CallBacks :: ");
        try {
            if (mCallBack instanceof ServiceCallback) {
                KonyLogger.d(TAG, "CallBack is instance of ServiceCallBack");
                JSONObject content;
                // Success requires both a null error and a non-null response; otherwise onFailure
                // gets mErrorResponse and the status, which is 0 when no reply was received.
                if (null == mErrorResponse && null != mResponse) {
                    content = mResponse;
                    ((ServiceCallback) mCallBack).onSuccess(content);
                } else {
                    ((ServiceCallback) mCallBack).onFailure(mErrorResponse, mHttpStatus);
                }
            } else if (mCallBack instanceof SyncServiceCallback) {
                KonyLogger.d(TAG, "CallBack is instance of SyncServiceCallBack");
                // The sync error path reads errorCode and errorDetail with getString, which throws
                // if either key is absent. Every error JSON built in this class sets these keys.
                // The throw is caught below and only logged, so the callback is then never called.
                if (mErrorResponse == null) {
                    ((SyncServiceCallback) mCallBack).call(syncResponse, objPtr, false, null, null);
                } else {
                    ((SyncServiceCallback) mCallBack).call(mErrorResponse.toString(), objPtr, true,
                            mErrorResponse.getString("errorCode"), mErrorResponse.getString("errorDetail"));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback itself are also caught here, so they never escape
            // the thread.
            KonyLogger.println(Log.ASSERT, TAG, "Error in excuting CallBack function");
            KonyLogger.printStackTrace(e);
        }
    }

    /**
     * Method to extract the opstatus from the response
     */

    private int getOpstatus(JSONObject responseContent) {
        KonyLogger.d(TAG, "getting the opstatus from response");
        // A missing key or a value that cannot be read as an int both leave opstatus at 0, which
        // fetchDataFromConnection treats as success.
        int opstatus = 0;
        if (responseContent.has("opstatus")) {
            try {
                opstatus = responseContent.getInt("opstatus");
            } catch (JSONException e) {
                KonyLogger.printStackTrace(e);
            }
        } else {
            KonyLogger.d(TAG, "Response does not contain opstatus::::::");
        }
        return opstatus;
    }

    /**
     * Method that takes an input stream and gives a string equivalent
     *
     * @param is Input stream retrieved from the response of the http operation.
     * @return {@link String}
     * @throws IOException
     */
    private String convertStreamToString(InputStream is) throws IOException {
        KonyLogger.d(TAG, "Converting the  response inputstreamstream to String");
        // Unlike getServiceResponse, this keeps a newline after every line, including the last.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error is logged and the text read so far is returned; only a failure to close
            // the stream is rethrown.
            KonyLogger.printStackTrace(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                KonyLogger.printStackTrace(e);
                throw e;
            }
        }
        return sb.toString();
    }

    void setAcceptedHttpCodes(int[] acceptedHttpCodes) {
        KonyLogger.d(TAG, "setAcceptedHttpCodes called with values: " + acceptedHttpCodes);
        this.acceptedHttpCodes = acceptedHttpCodes;
    }

    private boolean isHttpCodeAccepted(int currentHttpStatus) {
        boolean accepted = true;
        KonyLogger.d(TAG, "Got the response code as " + currentHttpStatus);
        // Example: with no list, 200 is accepted and 201 is not; with {200, 201}, 201 is accepted
        // and 204 is not.
        if (acceptedHttpCodes != null || currentHttpStatus != HttpURLConnection.HTTP_OK) {
            accepted = false;
            if (acceptedHttpCodes != null) {
                for (int i = 0; i < acceptedHttpCodes.length; i++) {
                    if (currentHttpStatus == acceptedHttpCodes[i]) {
                        accepted = true;
                        break;
                    }
                }
            }
        }
        return accepted;
    }

    private boolean isHttpSuccess(int resCode) {
        KonyLogger.d(TAG, "Got the response code as " + resCode);
        // Covers 200 to 299; this picks the input or error stream and, for sync callbacks, whether
        // an error is reported.
        return (resCode >= 200 && resCode < 300);
    }

    public String getServiceResponse(InputStream inputStreamfromConnection) throws IllegalStateException, IOException {

        BufferedReader bufferedReader = null;
        String mResponseContent = null;
        StringBuilder stringBuilder = null;
        KonyLogger.d(TAG, "Reading the response from inputStream");
        try {
            if (inputStreamfromConnection != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStreamfromConnection);
                bufferedReader = new BufferedReader(inputStreamReader);
                stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                // readLine strips line terminators and the lines are joined with nothing between
                // them, so "a\nb" becomes "ab".
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                mResponseContent = stringBuilder.toString();
            }
        } finally {
            // A null stream, as from a body-less error reply, gives a null result instead of an
            // empty string.
            if (inputStreamfromConnection != null)
                inputStreamfromConnection.close();
            if (bufferedReader != null)
                bufferedReader.close();
        }

        return mResponseContent;
    }

    /**
     * Object of response content is returned
     *
     * @return {@link JSONObject}
     */
    public JSONObject getJSONContent(String mResponseContent) {
        JSONObject responseContent = null;
        KonyLogger.d(TAG, "getContent called ");
        // A null body yields a null result instead of a fallback object.
        if (mResponseContent != null) {
            try {
                if (mResponseContent.equals("")) {
                    // An empty body becomes a synthetic object with opstatus 1000, so a status 200
                    // with no content is routed to the error path.
                    responseContent = new JSONObject(
                            "{\"errcode\":1000,\"opstatus\":1000, \"errmsg\": \"Empty response was returned by server\" }");
                    responseContent.put("httpStatusCode", mHttpStatus);
                    JSONObject httpRes = new JSONObject();
                    httpRes.put("response", mResponseContent);
                    httpRes.put("responsecode", mHttpStatus);
                    responseContent.put("httpresponse", httpRes);

                } else {
                    responseContent = new JSONObject(mResponseContent);
                }
            } catch (JSONException e) {
                KonyLogger.d(TAG, "Invalid JSON Format");
                // A body that is not a JSON object becomes an object with opstatus 1013 and the
                // raw text under httpresponse.response.
                responseContent = new JSONObject();
                try {
                    JSONObject httpRes = new JSONObject();
                    httpRes.put("response", mResponseContent);
                    httpRes.put("responsecode", mHttpStatus);
                    responseContent.put("httpresponse", httpRes);
                    responseContent.put("opstatus", 1013);
                    responseContent.put("errmsg", "Invalid Json response was returned");
                    responseContent.put("errcode", 1013);
                    responseContent.put("httpStatusCode", mHttpStatus);
                } catch (JSONException e1) {
                    KonyLogger.printStackTrace(e1);
                }
                KonyLogger.printStackTrace(e);
            }
        }
        return responseContent;
    }

    /**
     * @param TimeOutInSecs Timeout value needs to be set for connection and retrieval of data.
     */
    public void setTimeOutInSecs(int TimeOutInSecs) {
        KonyLogger.d(TAG, "setTimeOutInSecs caled with value: " + TimeOutInSecs);
        // Converts seconds to milliseconds, e.g. 30 gives 30000; a value above 2147483 overflows
        // int, and a negative result makes setConnectTimeout throw, which execute reports as error
        // 1000.
        mTimeOut = TimeOutInSecs * 1000;
    }
}
