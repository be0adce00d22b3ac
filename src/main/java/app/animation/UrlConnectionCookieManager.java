/*
 * Extends java.net.CookieManager and keeps a static in-memory cookie store in step with the
 * Android WebView cookie manager. loadCookiesFor copies the WebView cookies for a URL and its
 * parent domains and paths into the store, and flushToWebView writes the store back. loadState
 * lets each direction run at most once until the other has run; because it starts at 1, loading
 * does nothing until a flush has happened. getCookieHeaders merges the matching store cookies with
 * the WebView header for a URL, and the removal methods rebuild the store from the cookies they
 * keep.
 */
package app.animation;

import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public final class UrlConnectionCookieManager extends CookieManager {
    /**
     * One static MemoryCookieStore shared by all callers and instances; it is separate from the
     * store handed to the superclass constructor.
     */
    private static MemoryCookieStore cookieStore;
    /**
     * Set by every constructor call and by flushToWebView, then reused by removeSessionCookies2.
     */
    private static android.webkit.CookieManager webCookieManager;
    /**
     * Set to 1 by loadCookiesFor and to 2 by flushToWebView; starting at 1 makes the first
     * loadCookiesFor return the store untouched.
     */
    private static int loadState;
    private static String pathSeparator;
    private static String domainSeparator;
    /**
     * Version applied to loaded cookies; a negative value leaves each cookie's default version.
     */
    private static int cookieVersion;
    /**
     * Lower-case attribute names; a bare token in a WebView header that matches one of them is not
     * turned into a cookie.
     */
    private static final Set reservedAttributes;

    static {
        loadState = 1;
        cookieVersion = -1;
        cookieStore = new MemoryCookieStore();
        // removeSessionCookies exists only from API 21, so on older devices the WebView session
        // cookies are not removed here.
        if(Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().removeSessionCookies(null);
        }

        // Overwrites the -1 set above; loadCookiesFor applies this value only when it is zero or
        // more.
        cookieVersion = ConfigReader.getCookieVersion();
        reservedAttributes = new HashSet();
        reservedAttributes.add("comment");
        reservedAttributes.add("commenturl");
        reservedAttributes.add("discard");
        reservedAttributes.add("domain");
        reservedAttributes.add("expires");
        reservedAttributes.add("httponly");
        reservedAttributes.add("max-age");
        reservedAttributes.add("path");
        reservedAttributes.add("port");
        reservedAttributes.add("secure");
        reservedAttributes.add("version");
        domainSeparator = ".";
        pathSeparator = "/";
    }

    public UrlConnectionCookieManager() {
        this((CookieStore)null, (CookiePolicy)null);
    }

    /**
     * A null store or policy gives the superclass defaults, an in-memory store and
     * ACCEPT_ORIGINAL_SERVER. Every construction also refreshes the shared webCookieManager.
     */
    public UrlConnectionCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
        super((CookieStore)store, (CookiePolicy)cookiePolicy);
        webCookieManager = android.webkit.CookieManager.getInstance();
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
            // "/x/y" gives [/x/y, /x, /], stepping back one slash at a time with lastIndexOf. An
            // empty or null path gives only [/], and "/" gives [/, /].
            int end = path.lastIndexOf(pathSeparator);
            begin = path.indexOf(pathSeparator);
            if(begin >= 0 && begin <= path.length() && length <= path.length()) {
                prefixes.add(path.substring(begin, length));
            }

            while(end > begin) {
                if(begin >= 0 && begin <= path.length() && end <= path.length()) {
                    prefixes.add(path.substring(begin, end));
                }

                --end;
                end = path.lastIndexOf(pathSeparator, end);
            }
        }

        prefixes.add(pathSeparator);
        return prefixes;
    }

    /**
     * Builds name=value, the domain only when fullHeader, and then the path and secure attributes,
     * all joined by ";" with no spaces. flushToWebView passes false because it gives the domain to
     * setCookie separately.
     */
    private static String toHeaderString(HttpCookie cookie, boolean fullHeader) {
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

        if(cookie.getMaxAge() == 0L) {
            builder.append(";expires=");
            long maxAgeValue = cookie.getMaxAge();
            if(maxAgeValue != 0L) {
                builder.append(maxAgeValue);
            }
        }

        if(cookie.getSecure()) {
            builder.append(";secure");
        }

        return builder.toString();
    }

    /**
     * Rebuilds the store without the cookies whose domain equals the URL host exactly and whose
     * path prefixes the URL path; when c is given, only those whose names are also in c are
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
                HttpCookie cookie = (HttpCookie)cookieList.get(i);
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

            // Rebuilding from getCookies also discards expired cookies, because getCookies leaves
            // them out. For each cookie that has a domain, uri supplies only the scheme of its
            // key; a cookie without a domain is keyed by uri itself.
            cookieStore.clear();
            if(cookies2.size() > 0) {
                HttpCookie[] cookies2s = new HttpCookie[cookies2.size()];
                cookies2.toArray(cookies2s);
                cookieStore.addCookies(uri, cookies2s);
            }
        }
    }

    public static void removeCookiesFor(URI uri) {
        if(uri != null) {
            String domain = uri.getHost();
            List cookieList = cookieStore.getCookies();
            ArrayList kcookies = new ArrayList();
            if(!cookieList.isEmpty()) {
                int size = cookieList.size();

                for(int i = 0; i < size; ++i) {
                    HttpCookie customCookies = (HttpCookie)cookieList.get(i);
                    String cookieDomain = customCookies.getDomain();
                    if(!domain.endsWith(cookieDomain)) {
                        kcookies.add(customCookies);
                    }
                }
            }

            cookieStore.clear();
            if(kcookies.size() > 0) {
                HttpCookie[] keptCookies = new HttpCookie[kcookies.size()];
                kcookies.toArray(keptCookies);
                cookieStore.addCookies(uri, keptCookies);
            }

        }
    }

    /**
     * Returns a Vector of cookie strings for url, or null when url does not parse or nothing
     * matches. It first adds the store cookies whose domain matches through
     * HttpCookie.domainMatches and whose path prefixes the URL path. It then adds the bare
     * name=value pieces of the WebView header for the same URL.
     */
    public static Object getCookieHeaders(String url) {
        List cookieList = cookieStore.getCookies();
        Vector cookies2 = new Vector();
        URI uri = null;

        try {
            uri = new URI(url.toString());
        } catch (URISyntaxException e) {
            ;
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
                    HttpCookie cookie = (HttpCookie)cookieList.get(i);
                    if(HttpCookie.domainMatches(cookie.getDomain(), cookieStr) && cookieStr1.startsWith(cookie.getPath())) {
                        cookies2.add(toHeaderString(cookie, true));
                    }
                }
            }

            // The url parameter is reused for the WebView header; getCookie still receives the
            // original url string.
            url = android.webkit.CookieManager.getInstance().getCookie(url);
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
     * Reads the WebView cookies visible to url, its parent domains and its parent paths into the
     * shared store, tagging each pair with the domain and path where it was first seen. A null url
     * throws NullPointerException at toString. An unparsable url reads nothing, but loadState
     * still becomes 1.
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

                while(domainIterator.hasNext()) {
                    String domain = (String)domainIterator.next();

                    for(int i = pathPrefixesLen - 1; i >= 0; --i) {
                        String path = (String)pathPrefixes.get(i);
                        String baseUrl = uri.getScheme() + "://" + domain + path;
                        String headerString = android.webkit.CookieManager.getInstance().getCookie(baseUrl);
                        // For https the same domain and path are also read over http;
                        // secureCookies is rebuilt for every lookup, so it only covers the current
                        // domain and path.
                        if("https".equalsIgnoreCase(uri.getScheme())) {
                            secureCookies = new ArrayList();
                            String insecureUrl = "http://" + domain + path;
                            String insecureHeaderString = android.webkit.CookieManager.getInstance().getCookie(insecureUrl);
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
                                // A name=value string already seen at a broader domain or a
                                // shorter path is skipped, so the first place it appears wins.
                                if(!cookieStrings.contains(headerParts[k])) {
                                    cookieStrings.add(headerParts[k]);
                                    // The split is at the first = only: "a=b=c" gives name a and
                                    // value "b=c"; a token with no = gives name only.
                                    String[] nameValue = headerParts[k].split("=", 2);
                                    HttpCookie cookie;
                                    if(nameValue.length > 1) {
                                        cookie = new HttpCookie(nameValue[0], nameValue[1]);
                                    } else {
                                        // A bare attribute name is not a cookie
                                        if(reservedAttributes.contains(nameValue[0].toLowerCase(Locale.US))) {
                                            // The token is already in cookieStrings, so it is not
                                            // looked at again at a later domain or path.
                                            continue;
                                        }

                                        cookie = new HttpCookie(nameValue[0], (String)null);
                                    }

                                    cookie.setPath(path);

                                    // HttpCookie.setVersion accepts only 0 or 1 and throws
                                    // otherwise; the exception is swallowed and the cookie keeps
                                    // its default version.
                                    try {
                                        if(cookieVersion >= 0) {
                                            cookie.setVersion(cookieVersion);
                                        }
                                    } catch (Exception e) {
                                    }

                                    cookie.setDomain(domain);
                                    // Cookies that are not visible over plain http are marked secure
                                    if("https".equalsIgnoreCase(uri.getScheme()) && secureCookies != null && !secureCookies.contains(headerParts[k])) {
                                        cookie.setSecure(true);
                                    }

                                    cookieStore.add(uri, cookie);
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

    /**
     * A non-null url must parse as java.net.URL, or LuaError with code 1005 is thrown before
     * anything is removed. A null url empties the store and the WebView; any other url removes
     * only the matching store cookies.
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
            // removeAllCookies runs only when both mSDKVersion and the device API level are at
            // least 21; it clears asynchronously, and the null argument means no completion
            // callback. Below mSDKVersion 21 the older removeAllCookie is used.
            if(KonyMain.mSDKVersion >= 21) {
                if(Build.VERSION.SDK_INT >= 21) {
                    android.webkit.CookieManager.getInstance().removeAllCookies(null);
                }

            } else {
                android.webkit.CookieManager.getInstance().removeAllCookie();
            }
        } else {
            removeMatchingCookies(url, c);
        }
    }

    /**
     * Writes every store cookie into the WebView under its own domain, then sets loadState to 2,
     * which also lets the next loadCookiesFor run.
     */
    public static void flushToWebView() {
        if(loadState != 2) {
            webCookieManager = android.webkit.CookieManager.getInstance();
            List cookieStoreList = cookieStore.getCookies();
            if(cookieStoreList.size()!=0) {
                for (HttpCookie cookie : (List<HttpCookie>) cookieStoreList) {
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
     * Empties the store and the WebView with the same API-level choice as clearCookies, without a
     * URL check.
     */
    public static void clearAll() {
        cookieStore.clear();
        if(KonyMain.mSDKVersion >= 21) {
            if(Build.VERSION.SDK_INT >= 21) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
            }

        } else {
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Uses the manager captured by the constructor or by the last flushToWebView, or the shared
     * instance before either.
     */
    public static void removeSessionCookies2() {
        // Fetched lazily, so this works even before any constructor or flush has run.
        if(webCookieManager == null) {
            webCookieManager = android.webkit.CookieManager.getInstance();
        }
        if(KonyMain.mSDKVersion >= 21) {
            if(Build.VERSION.SDK_INT >= 21) {
                webCookieManager.removeSessionCookies(null);
            }

        } else {
            webCookieManager.removeSessionCookie();
        }
    }
}
