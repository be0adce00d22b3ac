/*
 * Holds java.net cookies in memory, grouped in a map from a scheme, domain and path URI to the
 * list of cookies stored there. add files each cookie under the URI built from the cookie's own
 * domain and path, replacing an equal cookie. get gathers every list whose key matches the request
 * host and path and leaves out expired cookies. add, get, getCookies, remove and the clearing
 * methods are synchronized on the store.
 */
package app.animation;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemoryCookieStore implements CookieStore {
    /**
     * Scratch list that cookiesFor, add and remove each reassign before reading it.
     */
    private ArrayList cookieList;
    private final Comparator comparator;
    private Map cookiesByUri = new HashMap();

    public MemoryCookieStore() {
        this.cookieList = new ArrayList();
        this.comparator = new HttpCookieComparator(this);
    }

    // Collects the unexpired cookies stored under URIs whose host and path match the given URI.
    private synchronized List cookiesFor(URI uri) {
        Iterator iterator;
        this.cookieList = new ArrayList();
        for (URI uri2 : (Set<URI>) this.cookiesByUri.keySet()) {
            String host = uri2.getHost();
            String host2 = uri.getHost();
            if (host2.equals(host) || host2.endsWith("." + host)) {
                host = uri2.getPath();
                String path = uri.getPath();
                // Paths match when they are equal, when the stored path ends in / and prefixes the
                // request, or when the request continues with / after it; stored /a serves /a/b
                // but not /ab. The equals test comes first, so charAt never sees an empty
                // remainder.
                if (path.equals(host) || ((path.startsWith(host) && host.endsWith("/")) || (path.startsWith(host) && path.substring(host.length()).charAt(0) == '/'))) {
                    this.cookieList.addAll((Collection) this.cookiesByUri.get(uri2));
                }
            }
        }
        // Expired cookies are dropped only from this fresh result list; they stay in the stored
        // lists.
        if (!this.cookieList.isEmpty()) {
            iterator = this.cookieList.iterator();
            while (iterator.hasNext()) {
                if (((HttpCookie) iterator.next()).hasExpired()) {
                    iterator.remove();
                }
            }
        }
        return this.cookieList;
    }

    private static URI uriForCookie(URI uri, HttpCookie httpCookie) {
        if (httpCookie.getDomain() != null) {
            String domain = httpCookie.getDomain();
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            try {
                uri = new URI(uri.getScheme() == null ? "http" : uri.getScheme(), domain, httpCookie.getPath() == null ? "/" : httpCookie.getPath(), null);
            } catch (URISyntaxException unused) {
            }
        }
        return uri;
    }

    public final void addCookies(URI uri, HttpCookie[] httpCookieArr) {
        for (HttpCookie add : httpCookieArr) {
            add(uri, add);
        }
    }

    @Override
    public final synchronized void add(URI uri, HttpCookie httpCookie) {
        if (httpCookie != null) {
            uri = uriForCookie(uri, httpCookie);
            this.cookieList = (ArrayList) this.cookiesByUri.get(uri);
            if (this.cookieList == null) {
                this.cookieList = new ArrayList();
                this.cookiesByUri.put(uri, this.cookieList);
            } else {
                Iterator it = this.cookieList.iterator();
                while (it.hasNext()) {
                    // Only the first cookie the comparator calls equal is removed. Adding an
                    // expired cookie still removes its match, so it works as a delete.
                    if (this.comparator.compare(httpCookie, (HttpCookie) it.next()) == 0) {
                        it.remove();
                        break;
                    }
                }
            }
            if (!httpCookie.hasExpired()) {
                this.cookieList.add(httpCookie);
            }
        }
    }

    public final synchronized void clear() {
        this.cookiesByUri.clear();
    }

    @Override
    public final synchronized List get(URI uri) {
        return cookiesFor(uri);
    }

    @Override
    public final synchronized List getCookies() {
        List arrayList;
        arrayList = new ArrayList();
        for (URI cookiesFor : (Set<URI>) this.cookiesByUri.keySet()) {
            arrayList.addAll(cookiesFor(cookiesFor));
        }
        return arrayList;
    }

    @Override
    public final synchronized List getURIs() {
        return new ArrayList(this.cookiesByUri.keySet());
    }

    @Override
    public final synchronized boolean remove(URI uri, HttpCookie httpCookie) {
        // Looks up the key exactly as given, without the domain and path rewrite that add applies.
        this.cookieList = (ArrayList) this.cookiesByUri.get(uri);
        if (this.cookieList == null) {
            return false;
        }
        return this.cookieList.remove(httpCookie);
    }

    @Override
    public final synchronized boolean removeAll() {
        this.cookiesByUri.clear();
        return true;
    }

    @Override
    public final String toString() {
        return this.cookiesByUri.toString();
    }
}
