/*
 * Bridges cookies between the Android WebView cookie manager and one static Apache HttpClient
 * cookie store that every caller shares. loadCookiesFor pulls the WebView cookies for a URL into
 * the store, and flushToWebView pushes the store back into the WebView. loadState lets each
 * direction run at most once until the other has run. getCookieHeaders merges the matching store
 * cookies with the WebView's own header for a URL, while the removal methods rebuild the store
 * from the cookies they keep. The static initializer runs before any method: it creates the
 * CookieSyncManager and discards the WebView session cookies.
 */
package app.animation;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class ApacheCookieBridge {
    /**
     * Null until the first flushToWebView call assigns it.
     */
    private static CookieManager webCookieManager;
    /**
     * Direction of the last sync: 0 before either call, 1 after loadCookiesFor and 2 after
     * flushToWebView. loadCookiesFor skips its work while this is 1 and flushToWebView while it is
     * 2, so repeated calls in the same direction return without touching either side.
     */
    private static int loadState;

    /**
     * Single static store of Apache cookies; loadCookiesFor returns this same instance, so every
     * caller sees the same contents.
     */
    private static CookieJar cookieStore;
    private static String domainSeparator;
    private static String pathSeparator;

    static {
        loadState = 0;
        cookieStore = new CookieJar();
        CookieSyncManager.createInstance(KonyMain.getAppContext());
        CookieManager.getInstance().removeSessionCookie();
        domainSeparator = ".";
        pathSeparator = "/";
    }

    /**
     * Reads the WebView cookies visible to url, its parent domains and its parent paths, and turns
     * each name=value pair into a cookie tagged with the domain and path where it was first seen.
     * A null url throws NullPointerException at toString. An unparsable url reads nothing, yet
     * loadState still becomes 1.
     */
    public static CookieStore loadCookiesFor(String url) {

        if(loadState != 1) {

            URI uri = null;

            try {
                uri = new URI(url.toString());
            } catch (URISyntaxException e) {
                ;
            }

            if(uri != null) {
                List domainSuffixes = domainSuffixes(uri.getHost());
                List pathPrefixes = pathPrefixes(uri.getPath());
                List cookieStrings = new ArrayList();
                int pathPrefixesLen = pathPrefixes.size();
                List secureCookies = null;
                Iterator domainIterator = domainSuffixes.iterator();

                while((domainIterator.hasNext())) {
                    String domain = (String)domainIterator.next();

                    for(int i = pathPrefixesLen - 1; i >= 0; --i) {
                        String path = (String)pathPrefixes.get(i);
                        String baseUrl = uri.getScheme() + "://" + domain + path;
                        String headerString = CookieManager.getInstance().getCookie(baseUrl);
                        // For https the same domain and path are also read over http;
                        // secureCookies is rebuilt for every lookup, so it only describes the
                        // current domain and path.
                        if("https".equalsIgnoreCase(uri.getScheme())) {
                            secureCookies = new ArrayList();
                            String insecureUrl = "http://" + domain + path;
                            String insecureHeaderString = CookieManager.getInstance().getCookie(insecureUrl);
                            if(insecureHeaderString != null && !insecureHeaderString.equals("")) {
                                String[] stringArray = insecureHeaderString.split("; ");

                                for(int j = 0; j < stringArray.length; ++j) {
                                    if(!secureCookies.contains(stringArray[j])) {
                                        secureCookies.add(stringArray[j]);
                                    }
                                }
                            }
                        }

                        if(headerString != null && !headerString.equals("")) {
                            String[] headerParts = headerString.split("; ");

                            for(int k = 0; k < headerParts.length; ++k) {
                                // cookieStrings holds every name=value string already turned into
                                // a cookie, so the same pair seen again at a narrower domain or a
                                // longer path is skipped.
                                if(!cookieStrings.contains(headerParts[k])) {
                                    cookieStrings.add(headerParts[k]);
                                    // The split is at the first = only: "a=b=c" gives name a and
                                    // value "b=c", and a token with no = gives a cookie with a
                                    // null value.
                                    String[] nameValue = headerParts[k].split("=", 2);
                                    BasicClientCookie cookie;
                                    if(nameValue.length > 1) {
                                        cookie = new BasicClientCookie(nameValue[0], nameValue[1]);
                                    } else {
                                        cookie = new BasicClientCookie(nameValue[0], (String)null);
                                    }

                                    cookie.setPath(path);
                                    cookie.setDomain(domain);
                                    // Cookies that are not visible over plain http are marked secure
                                    if("https".equalsIgnoreCase(uri.getScheme()) && secureCookies != null && !secureCookies.contains(headerParts[k])) {
                                        cookie.setSecure(true);
                                    }

                                    cookieStore.addCookie(cookie);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Set even when nothing was read, so later calls return at once until flushToWebView sets
        // loadState to 2.
        loadState = 1;
        return cookieStore;
    }

    // Returns the host and its parent domains, shortest first.
    private static List domainSuffixes(String host) {
        List suffixList = new ArrayList();
        if(host != null) {
            suffixList.add(host);
            int begin = host.indexOf(domainSeparator);
            int end = host.lastIndexOf(domainSeparator);

            while(begin < end) {
                int start = begin + 1;
                begin = host.indexOf(domainSeparator, start);
                if(start >= 0 && start <= host.length()) {
                    suffixList.add(host.substring(start));
                }
            }
        }

        Collections.reverse(suffixList);
        return suffixList;
    }

    // Returns the path and its parent paths, longest first, ending with the root path.
    private static List pathPrefixes(String path) {
        List prefixes = new ArrayList();
        int begin;
        if(path != null) {
            int length = path.length();
            // "/x/y" gives [/x/y, /x, /]: the whole path, then each prefix cut before an earlier
            // slash, found by walking back with lastIndexOf. An empty path gives only [/], and "/"
            // gives [/, /].
            int end = path.lastIndexOf(pathSeparator);
            begin = path.indexOf(pathSeparator);
            if(begin >= 0 && begin <= path.length() && length <= path.length()) {
                prefixes.add(path.substring(begin, length));
            }

            while(end > begin) {
                if(begin >= 0 && begin <= path.length() && end <= path.length()) {
                    prefixes.add(path.substring(begin, end));
                }

                // Stepping back one place before lastIndexOf moves past the slash just used, so
                // each pass finds the previous slash; the loop ends once it reaches the leading
                // slash at begin.
                --end;
                end = path.lastIndexOf(pathSeparator, end);
            }
        }

        // The root is appended last in every case, so a null path gives [/].
        prefixes.add(pathSeparator);

        return prefixes;
    }

    /**
     * Formats a cookie as name=value followed by attributes joined by ";" with no spaces.
     * fullHeader adds the domain attribute. flushToWebView passes false because it hands the
     * domain to setCookie separately as the URL; getCookieHeaders passes true.
     */
    private static String toHeaderString(Cookie cookie, boolean fullHeader) {
        StringBuilder builder = new StringBuilder();
        builder.append(cookie.getName());
        builder.append("=");
        builder.append(cookie.getValue());
        if(fullHeader && cookie.getDomain() != null) {
            builder.append(";domain=");
            builder.append(cookie.getDomain());
        }

        if(cookie.getPath() != null) {
            builder.append(";path=");
            builder.append(cookie.getPath());
        }

        if(cookie.getExpiryDate() != null) {
            builder.append(";expires=");
            // The expiry text comes from Date.toString, which uses the default time zone.
            Date expiryDate = cookie.getExpiryDate();
            if(expiryDate != null) {
                builder.append(expiryDate.toString());
            }
        }

        if(cookie.isSecure()) {
            builder.append(";secure");
        }

        return builder.toString();
    }

    /**
     * Rebuilds the store without the cookies whose domain equals the URL host exactly and whose
     * path is a prefix of the URL path; when c is given, only those whose names are also in c are
     * removed. Nothing changes if url does not parse or the store is empty.
     */
    private static void removeMatchingCookies(String url, Vector c) {
        List cookieList = cookieStore.getCookies();
        ArrayList cookies2 = new ArrayList();
        URI uri = null;
        try {
            uri = new URI(url.toString());
        } catch (URISyntaxException e) {
            ;
        }
        if(uri != null && !cookieList.isEmpty()) {
            int size = cookieList.size();
            String host = uri.getHost();
            String path = uri.getPath();
            if(path.equals("")) {
                path = "/";
            }

            for(int i = 0; i < size; ++i) {
                Cookie cookie = (Cookie) cookieList.get(i);
                String cookieHost = cookie.getDomain();
                if(c == null) {
                    if(!host.equals(cookieHost) || !path.startsWith(cookie.getPath())) {
                        cookies2.add(cookie);
                    }
                } else if(!host.equals(cookieHost) || !path.startsWith(cookie.getPath())
                        || !c.contains(cookie.getName())) {
                    cookies2.add(cookie);
                }
            }

            // Clearing and refilling with cookies2 leaves only the cookies kept by the loop above.
            cookieStore.clear();
            if(cookies2.size() > 0) {
                Cookie[] keptCookies = new Cookie[cookies2.size()];
                cookies2.toArray(keptCookies);
                cookieStore.addCookies(keptCookies);
            }
        }
    }

    public static void removeCookiesFor(HttpHost hHost) {
        List cookieList = cookieStore.getCookies();
        ArrayList cookies2 = new ArrayList();
        if(!cookieList.isEmpty()) {
            int size = cookieList.size();
            String domain = hHost.getHostName();

            for(int i = 0; i < size; ++i) {
                Cookie cookie = (Cookie) cookieList.get(i);
                String cookieDomain = cookie.getDomain();
                if(!domain.endsWith(cookieDomain)) {
                    cookies2.add(cookie);
                }
            }
        }

        cookieStore.clear();
        if(cookies2.size() > 0) {
            Cookie[] customCookiess = new Cookie[cookies2.size()];
            cookies2.toArray(customCookiess);
            cookieStore.addCookies(customCookiess);
        }

    }

    /**
     * Returns a Vector of cookie strings for url, or null when url does not parse or nothing
     * matches. It first adds the store cookies that match and whose path prefixes the URL path, as
     * full strings with the domain. It then adds the bare name=value pieces of the WebView's own
     * header for the same URL.
     */
    public static Object getCookieHeaders(String url) {
        List cookieList = cookieStore.getCookies();
        Vector cookies2 = new Vector();
        URI uri = null;
        try {
            uri = new URI(url.toString());
        } catch (URISyntaxException e) {

        }
        if(uri == null) {
            cookies2 = null;
        } else {
            int size;
            if(!cookieList.isEmpty()) {
                String cookieStr;
                size = cookieList.size();
                cookieStr = uri.getHost();
                String cookieStr1 = uri.getPath();
                if(cookieStr1.equals("")) {
                    cookieStr1 = "/";
                }

                for(int i = 0; i < size; ++i) {
                    Cookie cookie = (Cookie) cookieList.get(i);
                    String cookieDomain = cookie.getDomain();
                    // When KonyMain.mSDKVersion is at least 9, domains match through
                    // HttpCookie.domainMatches; otherwise the host must equal the cookie domain
                    // exactly.
                    if(KonyMain.mSDKVersion >= 9) {
                        if(HttpCookie.domainMatches(cookieDomain, cookieStr) && cookieStr1.startsWith(cookie.getPath())) {
                            cookies2.add(toHeaderString(cookie, true));
                        }
                    } else if(cookieStr.equals(cookieDomain) && cookieStr1.startsWith(cookie.getPath())) {
                        cookies2.add(toHeaderString(cookie, true));
                    }
                }
            }

            // The url parameter is reused to hold the WebView header; getCookie still receives the
            // original url string.
            url = CookieManager.getInstance().getCookie(url);
            if(url != null && !url.equals("")) {
                String[] headerParts = url.split("; ");
                if(headerParts != null) {
                    cookies2.addAll(Arrays.asList(headerParts));
                }
            }

            if(cookies2.isEmpty()) {
                cookies2 = null;
            }
        }

        return cookies2;
    }

    /**
     * A non-null url must parse as java.net.URL, or LuaError with code 1005 is thrown before
     * anything is removed. A null url empties both the store and the WebView; any other url
     * removes only matching store cookies and leaves the WebView untouched.
     */
    public static void clearCookies(String url, Vector c) {
        if(url != null) {
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                throw new LuaError("Invalid input url", 1005);
            }
        }

        if(url == null) {
            cookieStore.clear();
            CookieManager.getInstance().removeAllCookie();
        } else {
            removeMatchingCookies(url, c);
        }
    }

    /**
     * Writes every store cookie into the WebView under its own domain, then sets loadState to 2,
     * so repeated calls do nothing until loadCookiesFor runs again.
     */
    public static void flushToWebView() {
        if(loadState != 2) {
            webCookieManager = CookieManager.getInstance();
            List cookieStoreList = cookieStore.getCookies();
            if(!cookieStoreList.isEmpty()) {
                for (Object aCookieStoreList : cookieStoreList) {
                    Cookie cookie = (Cookie) aCookieStoreList;
                    String domain = cookie.getDomain();
                    if (domain != null) {
                        int indexOf = domain.indexOf(domainSeparator);
                        int lastIndexOf = domain.lastIndexOf(domainSeparator);
                        if (indexOf != -1 && indexOf == lastIndexOf) {
                            domain = domainSeparator + domain;
                        }
                    }

                    webCookieManager.setCookie(domain, toHeaderString(cookie, false));
                }
            }

        }
        loadState = 2;
    }

    /**
     * Empties the store and the whole WebView without any URL check.
     */
    public static void clearAll() {
        cookieStore.clear();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Uses the manager captured by the last flushToWebView, or the shared instance before any flush.
     */
    public static void removeSessionCookies() {
        (webCookieManager != null ? webCookieManager : CookieManager.getInstance()).removeSessionCookie();
    }
}
