/*
 * Sends one HTTP GET or POST request through HttpURLConnection and turns the reply into a body
 * plus a metadata map for the caller. Callers set the URL, parameters, headers and options, then
 * call connect. connect builds the URL or body, configures the connection through
 * configureConnection, and records either a status and response stream or an internal error code
 * and message. handleResponse then reads the stream, checks integrity headers when a validator
 * applies to the host, and follows certain redirects by building and connecting a new instance. On
 * failure it throws RequestException carrying the mapped status, message and metadata. A static
 * block sets up a shared response cache and connection settings for every instance, and abort or
 * DisconnectTask tear a request down on the UI thread.
 */
package app.animation;

import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.api.CallbackDispatcher;
import com.solvavo.api.RequestManager;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP connection built on HttpURLConnection with response caching, cookie
 * handling, redirect handling and integrity headers.
 */
public class HttpConnection implements Connection, ConnectionListener {
    /**
     * Sent as User-Agent on each request: a fixed prefix followed by the first entry of the
     * platform info array, computed once when the class loads.
     */
    private static String userAgent = "URLConnection/android/"
            + new CallbackDispatcher().getPlatformInfo()[0].toString();
    /**
     * Null until connect opens it. DisconnectTask reads this field directly, a null here makes
     * isAborted true, and handleResponse fails the request.
     */
    HttpURLConnection connection = null;
    /**
     * followRedirects is passed to setInstanceFollowRedirects. retryOnRedirect307 lets
     * handleResponse also follow 301 and 307, while a 302 is followed whenever a connection
     * exists.
     */
    private boolean followRedirects = false,retryOnRedirect307=false;
    /**
     * hasCookie marks that the caller gave a Cookie header; hasFileParts switches the POST body to
     * multipart.
     */
    private boolean hasCookie,hasFileParts;
    private String url;
    /**
     * method 1 means GET and 0 POST; other values set no explicit method but still take the
     * output-writing path. responseType 1 returns raw bytes, and any other value returns a String.
     */
    private int method = 0,responseType;
    /**
     * Any value other than -1 makes handleResponse throw before reading a body, and getStatusCode
     * falls back to it when no HTTP code can be read.
     */
    private int errorCode = -1; // delay error check to when data requested
    private String errorMessage;
    /**
     * Form parameters as NameValuePair entries in insertion order; duplicate names are kept.
     */
    private List params = new ArrayList();
    private Hashtable headers = new Hashtable();
    private static boolean keepAlive; //Property to enable or disable http connection pooling
    private boolean useCache = false;
    /**
     * Options from setHeaders; only the method and timeout entries are read here.
     */
    private Hashtable options = null;
    private String requestTag = null;
    private String serviceId = null;
    private static String localHost;
    /**
     * Cached GET response found during connect; a 304 reply is then served from its body.
     */
    private CacheResponse cachedResponse = null;
    /**
     * Shared cache installed by the static block. It stays null when installation fails, which
     * disables the conditional cache headers.
     */
    private static HttpResponseCache responseCache = null;
    /**
     * Last HTTP status read by connect or getErrorStream; -1 until then.
     */
    private int status = -1;
    /**
     * Final request URL, including any GET query string; its host selects the integrity validator
     * and the connectivity bypass.
     */
    private URL requestUrl;
    private static boolean expectContinue = true;
    /**
     * Built from requestUrl in configureConnection and used for cookie removal and the cache
     * lookup.
     */
    private URI requestUri = null;
    private static boolean useMaxConnections = true;//Default value
    /**
     * Per-request copy of the integrity configuration, kept only when its host rule matches the
     * request host.
     */
    private ResponseValidator integrityChecker = null;
    /**
     * Base64 text decoded once into localHost by the static block.
     */
    private static String localhost = "MTI3LjAuMC4x"; //Base64Encoded default host
    /**
     * Cache size in megabytes; the value 10 becomes 10 * 1024 * 1024 = 10485760 bytes when the
     * cache is installed.
     */
    private static long cacheSizeMb=10; //cacheSize is stored in Mb
    /**
     * Body stream chosen by connect; closed by handleResponse, abort and DisconnectTask.
     */
    InputStream responseStream;
    // Reads the connection settings and installs the HTTP response cache
    static {
        keepAlive = ConfigReader.isKeepAliveEnabled();
        useMaxConnections = ConfigReader.isConnectionPoolingEnabled();
        // The pool size goes into the http.maxConnections system property at class load, before
        // any instance opens a connection.
        if (useMaxConnections) {
            String maxPoolSize = "" + ConfigReader.getMaxConnections();
            System.setProperty("http.maxConnections", maxPoolSize);
        }
        expectContinue = ConfigReader.isExpectContinueEnabled(); 
        // A decoding failure falls back to an empty localHost instead of failing class loading.
        try {
            byte[] data = Base64Codec.decode(localhost);
            localHost = new String(data);
        } catch (Exception e) {
            localHost = "";
        }
        cacheSizeMb = ConfigReader.getCacheSizeMb();
        File cacheDir = new File(KonyMain.getAppContext().getCacheDir(), "http");
        if (Build.VERSION.SDK_INT >= 14) { //Ice cream Sandwich and above install using Android
            // Installation errors are swallowed, leaving responseCache null.
            try {
                responseCache = HttpResponseCache.install(cacheDir,cacheSizeMb * 1024 * 1024);
            } catch (Exception e) {
            }

        } else {  //Older releases install using Reflection
            // Any failure to find or invoke the install method by reflection is swallowed, leaving
            // responseCache null.
            try {
                Class cls = Class.forName("android.net.http.HttpResponseCache");
                Method methd = cls.getMethod("install",File.class,long.class);
                 responseCache = (HttpResponseCache)methd.invoke(null,cacheDir,cacheSizeMb * 1024 * 1024 );
            } catch (Exception e) {
            }
        }
    }
    /**
     * Constructor with no caching.
     * @param url url to the server.
     */
    public HttpConnection(String url) {
        this.url = url;
        // Registers as a connection listener when a context exists, so onDisconnected can abort
        // the request; close removes the registration.
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null)
            konyMain.addConnectionListener(this);
    }
    /**
     * Constructor with caching.
     * @param url url to the server.
     * @param cached ignored; this constructor always enables caching.
     */
    public HttpConnection(String url, boolean cached) {
        this(url);
        // Caching only changes headers: without it, configureConnection sends Cache-Control
        // no-cache and turns caches off.
        this.useCache = true; 
    }
    
    /**
     * Builds a form-encoded string with UTF-8 escaping, e.g. [(a, "1 2"), (b, null)] gives
     * "a=1+2&b=". An entry with a null name writes nothing but still gets its separator, so
     * [(null, x), (b, 2)] gives "&b=2".
     */
    private static String encodeParams(List paramList)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean started = true;
        Iterator iter = paramList.iterator();
        
        while (iter.hasNext()) {
            if (started)
                started = false;
            else
                result.append("&");
            NameValuePair bnvp = (NameValuePair) iter.next();
            String p1 = bnvp.getName();
            String p2 = bnvp.getValue();
            if (p1 != null) {
                result.append(URLEncoder.encode(p1, "UTF-8"));
                result.append("=");
                if (p2 != null) {
                    result.append(URLEncoder.encode(p2, "UTF-8"));
                }
            }
        }
        return result.toString();
    }
    
    /*
     * Reads the response body and its metadata, following redirects where enabled.
     */
    public static Object[] handleResponse(HttpConnection conn)
            throws RequestException {
        Object body = null;
        HashMap data = null;
        // A null connection or any recorded error code fails fast. Java evaluates getStatusCode
        // before getErrorMessage, so for HTTP error codes the message set by getStatusCode is the
        // one reported.
        if (conn.connection == null || conn.errorCode != -1) {
            RequestException exception = new RequestException(conn.getStatusCode(),
                    conn.getErrorMessage());
             data = conn.buildResponseMap();
            exception.setData(data);
            throw exception;
        } else {
            byte[] buffer = null;
            try {
                // The whole body is read into memory. A read failure is reported as 1011 "Network
                // error", and the stream is closed either way.
                buffer = ResponseValidator.readAllBytes(conn.responseStream);
            } catch (Exception e) {          
                conn.errorCode = 1011;
                conn.errorMessage = "Network error";          
                RequestException exception = new RequestException(conn.getStatusCode(), conn.getErrorMessage());
                data = conn.buildResponseMap();
                exception.setData(data);
                throw exception;
            } finally {
                LuaValues.closeQuietly(conn.responseStream);
            }            
            // Any responseType other than 1 decodes the bytes with the platform default charset.
            if (buffer != null) {              
                switch (conn.responseType) {
                case 1: // byte array as raw data
                        body = buffer;
                        break;
                case 0: // convert to string
                default:
                        body = new String(buffer);
            }
            }
            // On 200 or 304, the metadata map is built only when a body was read; otherwise the
            // second result is null unless integrity validation rebuilds it.
            if (conn.isSuccess()) {
                if (body != null)
                    data = conn.buildResponseMap();
                //Using ResponseValidator for response || rawdata
                if(conn.integrityChecker != null && conn.integrityChecker.isValidateResp())
                {
                    // Raw-data responses validate the integrity header alone, while others
                    // validate it against the body bytes. The map is rebuilt afterwards so
                    // integrityStatus holds the result.
                    if(ResponseTypes.getResponseType(conn.connection)=="rawdata")
                    {
                        String srvHeader = conn.getResponseHeader(conn.integrityChecker.getHeaderName());
                        conn.integrityChecker.validateResponse(srvHeader);
                    }
                    else {
                        String srvHeader = conn.getResponseHeader(conn.integrityChecker.getHeaderName());
                        conn.integrityChecker.validateResponseBody(srvHeader,buffer);                        
                    }              
                    data  = conn.buildResponseMap();
                }
                
            } else if (conn.connection != null && ((conn.status == 302) ||(conn.retryOnRedirect307 && ((conn.status == 301) || (conn.status == 307))))) {
                    // http code is redirect
                    String loc = conn.connection.getHeaderField("Location");
                    // Both header spellings are read, and the capitalised one wins when present.
                    String loc1 = conn.connection.getHeaderField("location");
                    loc = (loc != null) ? loc : loc1;
                    try {
                        new URL(loc);
                    } catch (MalformedURLException e) {
                        String path = conn.requestUrl.getPath();
                        if (!path.equals("")) {
                            int idx = conn.url.indexOf(path);
                            loc = conn.url.substring(0, idx) + loc;
                        } else {
                            loc = conn.url + loc;
                        }
                    }
                    // The follow-up request copies only the redirect flags, response type and
                    // method, not parameters, headers or options. The old stream is closed first,
                    // and the new request is handled recursively, so a chain of redirects nests
                    // one call per hop.
                    HttpConnection newConn = new HttpConnection(loc);
                    newConn.followRedirects = conn.followRedirects;
                    newConn.responseType = conn.responseType;
                    newConn.retryOnRedirect307 = conn.retryOnRedirect307;
                    newConn.method = conn.method;
                    LuaValues.closeQuietly(conn.responseStream);
                    newConn.connect();
                    Object[] responses = handleResponse(newConn);
                    body = responses[0];
                    data = (HashMap) responses[1];
                } else {
                // Failures outside 300 to 309 still run integrity validation, so the thrown
                // exception's data can carry integrityStatus.
                if(conn.integrityChecker != null && conn.integrityChecker.isValidateResp())
                {
                    String loc = ResponseTypes.getResponseType(conn.connection);
                    if(conn.status>=300 && conn.status<=309)
                    {
                        //Redirect responses are not validated
                    }else {
                        if(loc=="rawdata")
                        {
                            String srvHeader = conn.getResponseHeader(conn.integrityChecker.getHeaderName());
                            conn.integrityChecker.validateResponse(srvHeader);
                        }else {
                            String srvHeader = conn.getResponseHeader(conn.integrityChecker.getHeaderName());
                            conn.integrityChecker.validateResponseBody(srvHeader,buffer);
                        }                   
                    }
                }
                LuaValues.closeQuietly(conn.responseStream);             
                // For example, a 404 maps to 1012 with "Request Failed".
                RequestException exception = new RequestException(conn.getStatusCode(),conn.getErrorMessage());
                data  = conn.buildResponseMap();
                exception.setData(data);
                throw exception;
            }
        }
        // Index 0 holds the body (String, byte[] or null) and index 1 the metadata map.
        Object[] ret = { body, data };
        return ret;
    }
    /**
     * Returns null when the header is absent; needs a non-null connection.
     */
    private String getResponseHeader(String serverHeaders) {      
       return connection.getHeaderField(serverHeaders);
    }
    private HashMap buildResponseMap() {
        HashMap data = new HashMap();
        if (connection != null) {
            UrlConnectionCookieManager.loadCookiesFor(url).getCookies();
        }
        // cookies are not returned to the caller
        data.put("cookies", null);
        Object responseCode;
        // The raw HTTP code is used when a response stream exists and the code is readable.
        // Otherwise the mapped getStatusCode value is used, e.g. 1011 after a read failure or -1
        // when nothing was recorded.
        if (connection != null && responseStream != null) {
            int responseCodeInt = getResponseCode();
            if (responseCodeInt != -1)
                responseCode = new Double(responseCodeInt);            
            else
                responseCode = new Double(getStatusCode());
        } else {
            responseCode = new Double(getStatusCode());
        }
        
        data.put("responsecode", responseCode);
        // This is the URL the instance was created with, without the GET query string.
        data.put("url", url);
        if (connection != null) {
            data.put("headers", getResponseHeaders());
        }
        if(integrityChecker!= null)
        {
            data.put("integrityStatus", integrityChecker.getValidationResult());
        }
        return data;
    }   
    /**
     * Returns the lower-cased method option, or "" when options are missing or the entry is
     * absent, LuaNil or not a String. Locale.ENGLISH keeps the lower-casing independent of the
     * device locale.
     */
    private String getMethodOption() {
        if (options != null) {
            Object obj = options.get("method");
            if (obj!=null&&obj!=LuaNil.nil && obj instanceof String)
                return ((String) obj).toLowerCase(Locale.ENGLISH);
            }
        return ("");
    }
    /**
     * Applies caching, method, headers, cookies, TLS, timeouts and integrity settings to the
     * opened connection. Returns false after recording an error code when the URL cannot become a
     * URI or the method is rejected.
     */
    private boolean configureConnection() {
        if (!useCache) {
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
        }
        hasCookie = false;
        try {
            // Method values other than 1 and 0 leave HttpURLConnection's default method in place.
            requestUri = new URI(requestUrl.toString());
            if (method == 1)
                connection.setRequestMethod("GET");
            else if (method == 0)
                connection.setRequestMethod("POST");
            } catch (URISyntaxException e) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return false;
        } catch (ProtocolException e) {
            errorCode = 1012;
            errorMessage = "Request Failed";
            return false;
        }

        // Caller headers are applied after the cache headers, so a caller Cache-Control replaces
        // the no-cache value.
        if (headers.size() > 0) {
            Enumeration e = headers.keys();
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                connection.setRequestProperty(s, (String) headers.get(s));
                if (s.equals("Cookie")) {
                    hasCookie = true;
                }
            }
        }

        // A caller-supplied Cookie header makes the stored cookies for this URI be removed.
        if (hasCookie)
            UrlConnectionCookieManager.removeCookiesFor(requestUri);

        String reqMethod = getMethodOption();

        // The Expect header depends on the method option text, not on the method field, so a POST
        // without that option sends none.
        if (expectContinue && (reqMethod.equals("post") || reqMethod.equals("put")))
            connection.setRequestProperty("Expect", "100-continue");

        // The cast holds because the URL scheme is https, and every such connection gets the
        // shared hostname verifier and socket factory.
        if (requestUrl.toString().startsWith("https://")) {
            SecureSocketFactory.applyHostnameVerifier((HttpsURLConnection) connection);
            ((HttpsURLConnection) connection).setSSLSocketFactory(SecureSocketFactory.getSocketFactory());
        }

        // read timeout
        int timeout = 3 * 60 * 1000; //Default timeout to 3 minutes
        // Timeout is given in seconds and truncated before scaling, so "2.5" gives 2000 ms, while
        // unparsable text keeps the 180000 ms default. The same value is used for both connecting
        // and reading.
        if (options != null) {
            Object timeoutObj = options.get("timeout");
            if (timeoutObj != null) {
                try {
                    timeout = (int) Double.parseDouble(timeoutObj.toString()) * 1000;
                } catch (NumberFormatException ne) {
                }
            }
        }
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // when off, redirects are handled in handleResponse
        connection.setInstanceFollowRedirects(followRedirects);
        
        //HTTP Connection Header
        if (keepAlive) {
            // Keep-Alive allows pooled connections to be reused; close asks the server to end the
            // connection after this request.
            connection.setRequestProperty("Connection", "Keep-Alive");
        } else {
            connection.setRequestProperty("Connection", "close");
        }
        
        // Header
        connection.setRequestProperty("User-Agent", userAgent);
        // getInputStream unwraps gzip-encoded bodies.
        if(ConfigReader.isGzipEnabled())
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // A fresh validator copy is taken for each request. It is dropped when its host rule does
        // not match, which turns off all integrity headers and checks for this request.
        this.integrityChecker = ResponseValidator.copyConfig();
        if(integrityChecker!=null && !integrityChecker.matchesHost(requestUrl.getHost()))
            integrityChecker = null;
        
        return true;
    }
    private HashMap getResponseHeaders() {
        // Returns null without a connection or header map; otherwise maps each header name to a
        // single value.
        HashMap responseHeaders = null;
        if (connection != null) {
            Map<String, List<String>> serverHeaders = connection.getHeaderFields();
            if (serverHeaders != null) {
                responseHeaders = new HashMap();
                // Header fields are read by index until none is left; index 0 is often the status
                // line with a null key, which is skipped.
                for (int i = 0; ; i++) {
                    String name = connection.getHeaderFieldKey(i);
                    // Repeated headers keep only their last value.
                    String value = connection.getHeaderField(i);
                    if (name == null && value == null)
                        break;
                    if (name != null)
                    responseHeaders.put(name, value);
                }
            }
        }
        return responseHeaders;
    }
    /**
     * Do a quick disconnect, return right away.
     */
    public final void abort() {
        // The disconnect runs on the UI looper thread: directly when already there, otherwise by
        // posting a DisconnectTask that reads the connection fields when it runs, not when posted.
        if (Thread.currentThread() == KonyMain.getUiLooper().getThread()) {
            if ((connection != null)) {
                connection.disconnect();
                LuaValues.closeQuietly(responseStream);
            }
        } else {
            KonyMain.getUiHandler().post(new DisconnectTask(this));
        }
    }
    @Override
    public final void onConnected() {
    }
    @Override
    public final void close() {
        // Aborts first, then drops the listener registration made by the constructor.
        abort();
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null)
            konyMain.removeConnectionListener(this);
    }
    @Override
    public final void setAttribute(Object key, Object value) {
        // Keys starting with filename= mark a file part. The value is a content Uri whose file
        // path is looked up in the MediaStore DATA column, falling back to the Uri's own path when
        // there is no context, no cursor or a null column value.
        String k = key.toString();
        if (k.startsWith("filename=")) {
            hasFileParts = true;
            Uri uri = Uri.parse(value.toString());
            String fileatt = uri.getPath();
            String[] filePathColumn = {
                                       MediaStore.Images.Media.DATA
            };
            // Get the cursor
            KonyMain m = KonyMain.getActContext();
            Cursor cursor = null;
            if (m != null) {
                cursor = m.getContentResolver().query(uri, filePathColumn, null,
                        null, null);
            }
            String attValue = null;
            if (cursor != null) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                attValue = cursor.getString(columnIndex);
                cursor.close();
            }
            if (attValue != null) {
                fileatt = attValue;
            } 
            // The part keeps the full key, prefix included, with the resolved path as its value.
            params.add(new BasicNameValuePair(k, fileatt));
        } else {
            // While service tracking is active, a serviceID key (any case) is also remembered for
            // trackRequest, and it is still sent as a normal parameter.
            if (ServiceTracker.isActive()
                    && k.equalsIgnoreCase("serviceID")
                    ) {
                serviceId = value.toString();
            }
            // Other values are stored as strings; a null value makes toString throw
            // NullPointerException.
            String strValue = null;
            if (value instanceof String) {
                strValue = (String) value;
            } else if (value instanceof StringBuffer) {
                strValue = new String((StringBuffer) value);
            } else {
                strValue = value.toString();
            }
            params.add(new BasicNameValuePair(k, strValue));
        }
    }
    /*
     * Connects to the server with GET or POST.
     */
    @Override
    public final void connect() {
        OutputStream ostream = null;
        // A null url records 1005 and returns without opening anything, so handleResponse later
        // throws.
        if (url == null) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        String urlPath = url;
        requestUrl = null;
        // GET sends the parameters in the query string
        if (method == 1) {
            StringBuffer getPath = new StringBuffer(urlPath);
            if (params.size() > 0)
                getPath.append('?');
            for (int i = 0; i < params.size(); i++) {
                BasicNameValuePair bnvp = (BasicNameValuePair) params.get(i);
                getPath.append(bnvp.getName() + "=" + bnvp.getValue() + "&");
            }
            urlPath = getPath.toString();
        }
        try {
            requestUrl = new URL(urlPath);
        } catch (MalformedURLException e) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        // CookieHandler.setDefault is process-wide, so the handler for this URL's store serves any
        // HttpURLConnection opened after it.
        CookieStore cookieStore = UrlConnectionCookieManager.loadCookiesFor(requestUrl
                .toString());
        // install a cookie handler backed by the store of this url
        CookieHandler.setDefault(new UrlConnectionCookieManager(cookieStore,
                CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        
        try {
            // If opening fails, connection stays null while errorCode stays -1, and handleResponse
            // fails the request because of the null connection.
            connection = (HttpURLConnection) requestUrl.openConnection();           
        } catch (Exception e) {
            return;
        }
        if(connection==null){
            return;
        }
        
        // A false result has already set errorCode, so returning leaves the failure for
        // handleResponse to report.
        if(!configureConnection())
            return;
        if (connection == null) {
            return;
        }

        String host = requestUrl.getHost();
        boolean enabled = false;
        // requests to the local host skip the connectivity check
        if(host!=null && host.equals(localHost)){ enabled = true;}

        // Other hosts need the network check; without connectivity, 1011 is recorded and nothing
        // is sent.
        if (enabled || RequestManager.isNetworkAvailable(3) ){
            HttpEntity entity =null;
            byte[] bytes = null;
            switch (method) {
            case 1:

                // set auth header for url with username and password
                String pattern = "(http|https)://(\\S+):(\\S+)@(\\S+)?";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(urlPath);
                if (m.matches()) {
                    String encoding = Base64.encodeToString(
                            (m.group(2) + ":" + m.group(3)).getBytes(),
                            Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic "
                            + encoding);
                }

                if (ServiceTracker.isActive()) {
                    ServiceTracker.trackRequest(urlPath, null,
                            serviceId);
                }
                // The GET integrity header is nonce;hash, with the hash taken over the empty-body
                // value because GET sends no body.
                if(integrityChecker != null)
                {
                    String rmehash = integrityChecker.newRequestHash(ResponseValidator.getEmptyBody());
                    connection.setRequestProperty(integrityChecker.getHeaderName(),
                                                  integrityChecker.getNonce() + ";" + rmehash);
                }
                // send conditional headers for a cached response
                try {                       
                    // The cached entry is looked up by requestUri, the full URL with its query.
                    // Its first ETag and Last-Modified values become If-None-Match and
                    // If-Modified-Since so an unchanged resource can answer 304. Any cache error
                    // is swallowed and the request goes out without them.
                    if (useCache && responseCache!=null) {
                        HttpResponseCache httpCache = HttpResponseCache.getInstalled();
                        if(httpCache!=null){
                            cachedResponse = httpCache.get(requestUri,"GET",new HashMap());                                             
                            if (cachedResponse != null) {
                                String ETag = null;
                                Map<String, List<String>> headers = cachedResponse.getHeaders();
                                List etagList = headers.get("ETag");
                                if(etagList!=null)    ETag = (String) etagList.get(0);
                                if (ETag != null) {                      
                                    connection.addRequestProperty("If-None-Match", ETag);
                                }
                                if (headers.containsKey("Last-Modified")) {
                                    List lastModList = headers.get("Last-Modified");
                                    String lastModified = null;
                                    if(lastModList!= null && !lastModList.isEmpty()){
                                        lastModified = (String)lastModList.get(0);
                                    }
                                    if (lastModified != null) {                      
                                        connection.addRequestProperty("If-Modified-Since",lastModified);
                                    }
                                }
                            }
                        }  
                    }
                } catch (Exception e) {
                }
                break;
            default: // POST or others that may use ouput stream
                String paramStr = null;
                // File parts produce a multipart entity whose Content-Type is copied onto the
                // connection; its integrity hash comes from newNonceRequestHash rather than a body
                // digest.
                if (hasFileParts) {
                    MultipartBuilder mpBuilder = new MultipartBuilder();
                    mpBuilder.addParts(params);
                    entity = mpBuilder.build();
                    connection.setDoOutput(true);
                    connection.addRequestProperty(entity
                                    .getContentType().getName(), entity
                                    .getContentType().getValue());
                    //adding integrity header for multipart
                    if (integrityChecker != null)
                    {
                        String hexData = integrityChecker.newNonceRequestHash();
                        connection.setRequestProperty(integrityChecker.getHeaderName(),
                                                      integrityChecker
                                                      .getNonce() + ";"
                                                      + hexData);
                    }
                }
                else {
                    // Without file parts the body is the form-encoded parameter string, or null
                    // when there are no parameters.
                    try {
                        paramStr = params.size() > 0 ? encodeParams(params)
                                        : null;
                    } catch (UnsupportedEncodingException e) {
                        errorCode = 1012;
                        errorMessage = "Request Failed";
                        return;
                    }
                    bytes = LuaValues.toByteArray(paramStr);
                    //adding integrity header for non multipart
                    if (integrityChecker != null)
                    {
                        // The hash covers the body bytes, or the empty-body value when there are
                        // none.
                        String rehash = ResponseValidator.getEmptyBody();
                        if (bytes != null && bytes.length != 0)
                        {
                            rehash = integrityChecker.hexDigest(bytes);
                        }

                        String rmeHash = integrityChecker.newRequestHash(rehash);
                        connection.setRequestProperty(integrityChecker.getHeaderName(),
                                                      integrityChecker.getNonce() + ";" + rmeHash);
                    }
                }
                if (ServiceTracker.isActive()) {
                    ServiceTracker.trackRequest(urlPath, null, serviceId);
                }
                break;
            }
            try {
                // GET only connects; other methods turn on output and write the multipart entity
                // or encoded bytes before the status is read.
                if (method == 1) {
                       connection.connect();
                } else {                    
                    connection.setDoOutput(true);
                    ostream = connection.getOutputStream();
                    if (hasFileParts){
                        if(entity!=null)           
                            entity.writeTo(ostream);
                    }else {
                        if(bytes!=null){
                            ostream.write(bytes);  
                        }
                    }
                    ostream.flush();
                    LuaValues.closeQuietly(ostream);
                } 
                // Reading the code completes the exchange. A 304 with a cached entry takes the
                // cached body through getErrorStream, and any other status uses getInputStream.
                status = connection.getResponseCode();      
                responseStream = (status == 304 && cachedResponse != null) ? getErrorStream()
                        : this.getInputStream();
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and UnknownHostException are IOException subclasses, so
                // they must be caught before the general IOException branch to get their own
                // codes.
                errorCode = 1015;
                errorMessage = "Cannot find host";
            } catch (UnknownHostException e) {
                errorCode = 1016;
                errorMessage = "Cannot connect to host";
            } catch (IOException e) {
                // network error, classify as unknown error
                errorCode = 1000;
                errorMessage = "Unknown Error while connecting";
            } catch (Exception e) {
                errorCode = 1000;
                errorMessage = "Unknown Error while connecting";
            } finally {
                LuaValues.closeQuietly(ostream);   
            }
        } else {
            errorCode = 1011;
            errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
        }
        return;
    }
    @Override
    public final InputStream getInputStream() {       
         // Codes of 400 and above, or -1 when the code is unreadable, use the error stream, which
         // may be null. A gzip Content-Encoding wraps the stream in GZIPInputStream, and any
         // exception yields null.
         if (connection != null) {
            int responseCode = getResponseCode();
            InputStream is;
            try {
                if (responseCode >= 400 || responseCode < 0)
                    is = connection.getErrorStream();
                else
                    is = connection.getInputStream();
                String encoding = connection.getHeaderField("Content-Encoding");
            	if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            		// Read GZIP compressed response stream
            		is = new GZIPInputStream(is);
            	}
            } catch (Exception e) {
                is = null;
            }
            return is;
        } else{
            return null;
        }
    }
    @Override
    public final InputStream getErrorStream() {
        // Also updates status. For a 304 with a cached response it returns the cached body,
        // gzip-unwrapped when the cached headers say so; on failure or any other status it returns
        // the current response stream or a fresh getInputStream.
        status = getResponseCode();       
            if (status == 304 && cachedResponse!=null) {               
                try {
                    InputStream is = cachedResponse.getBody();
                    String encoding = null;
                    Map<String, List<String>> headers = cachedResponse.getHeaders();
                    List encodingList = (List)headers.get("Content-Encoding");
                    if(encodingList!=null)   encoding=(String)encodingList.get(0); 
                    if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                        // Read GZIP compressed response stream
                          is = new GZIPInputStream(is);
                    }
                    return is;
                } catch (Exception e) {
                }
        }
        return (responseStream!= null ? responseStream:getInputStream());
    }
    @Override
    public final void setHeaders(Hashtable options) {
        // Only a method option of "get" (any case) switches to GET. Other values leave the current
        // method, which is 0 (POST) unless setConnectTimeout changed it.
        this.options = options;
        String reqMethod = getMethodOption();
        if (reqMethod.equals("get")) {
            this.method = 1;
        }
    }
    @Override
    public final void setHeader(String key, String value) {
        // Hashtable rejects null keys and values with NullPointerException, and a repeated key
        // replaces the old value.
        headers.put(key, value);
    }
    
    // get error
    @Override
    public final String getErrorMessage() {
        // Returns the recorded message on failure. In every other case, success included, it reads
        // the body from getInputStream, so an error code without a message yet yields the server's
        // error body, or null when there is none.
        String errorMsg = null;
        if (!isSuccess() && errorMessage != null) {
            errorMsg = errorMessage;
        } else {
         byte[] errBytes = ResponseValidator.readAllBytesQuietly(getInputStream());  
         if (errBytes != null)
            errorMsg = new String(errBytes);
        }
        return errorMsg;
    }
    
    @Override
    public final int getResponseCode() {
        // -1 means there is no connection or the code could not be read; HttpURLConnection may
        // perform the request to obtain it.
        int responseCode = -1;
        if (connection != null) {
            try {
                responseCode = connection.getResponseCode();
            } catch (Exception e) {
            }
            
        }
        return responseCode;
    }
    // get status
    @Override
    public final int getStatusCode() {
        // Maps HTTP codes to internal codes and sets errorMessage as a side effect. 3xx and codes
        // above 500 give 1001, 408 gives 1014, 405 gives 1007, 500 gives 1000, other 400-499 give
        // 1012, and lower codes pass through, so 200 stays 200 and 404 becomes 1012. Without a
        // readable code, the recorded errorCode is returned.
        int code;
        if (connection != null) {
            int responseCode = getResponseCode();
              if (responseCode == -1) {
                code = errorCode;
            } else {
                if (responseCode >= 300 && responseCode < 400) {
                    errorMessage = "Service unavailable. Please try later";
                    code = 1001;
                } else if (responseCode >= 400 && responseCode <= 500) {
                    if(responseCode == 408){ //Request Timeout
                        errorMessage = "Request Timed out";
                        code = 1014;
                    }
                    else if(responseCode == 405){
                        errorMessage = "Invalid method provided";//405 - Method Not Allowed (HTTP 1.1).
                        code = 1007;
                    }
                    else if(responseCode == 500){
                        errorMessage = "Unknown Error while connecting";
                        code = 1000;
                    }
                    else {
                        errorMessage = "Request Failed";
                    code = 1012;
                } 
                } else if (responseCode > 500) {
                    errorMessage = "Service unavailable. Please try later";
                    code = 1001;
                } else {
                code = responseCode;
            }
        }
        } else {
            code = errorCode;
        }
        return code;
    }
    public final boolean isAborted() {
        // True before connect opens a connection and when opening fails; abort does not clear the
        // field.
        return (connection == null);
    }
    // is success if rescode is 200 or 304
    @Override
    public final boolean isSuccess() {
        if (connection != null) {
            int responseCode = getResponseCode();
            if (responseCode == 200 || responseCode == 304) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final void onDisconnected() {
        // Aborts this request when the listener is told of a disconnect.
        abort();
    }
    @Override
    public final void setConnectTimeout(int responseData) {
        // Stores the argument as the method field (1 GET, 0 POST), which configureConnection and
        // connect read; no timeout is set here.
        this.method = responseData;
    }
    @Override
    public final void setReadTimeout(int responseData) {
        // Stores the argument as responseType: 1 returns the body as bytes, and other values
        // return it as a String.
        this.responseType = responseData;
    }
    @Override
    public final void setUseCaches(boolean useCache) {
        // Stores the flag as followRedirects, which is passed to setInstanceFollowRedirects and
        // copied to redirect follow-ups; caching is not touched.
        this.followRedirects = useCache;
    }
    @Override
    public final void setFollowRedirects(boolean followRedirects) {
    // Stores the flag as retryOnRedirect307, which lets handleResponse also follow 301 and 307
    // responses.
    this.retryOnRedirect307 = followRedirects;
    }
}
