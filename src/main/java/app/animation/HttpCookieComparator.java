/*
 * Decides when MemoryCookieStore treats two cookies as the same one: a zero result makes add
 * replace the stored cookie rather than keep both.
 */
package app.animation;

import java.net.HttpCookie;
import java.util.Comparator;

final class HttpCookieComparator implements Comparator {
    HttpCookieComparator(MemoryCookieStore memoryCookieStore) {
    }

    // Orders cookies by name, then domain (ignoring case), then path.
    @Override
    public final int compare(Object obj, Object obj2) {
        HttpCookie httpCookie = (HttpCookie) obj;
        HttpCookie httpCookie2 = (HttpCookie) obj2;
        int result = httpCookie.getName().compareTo(httpCookie2.getName());
        if (result == 0) {
            String domain = httpCookie.getDomain() != null ? httpCookie.getDomain() : "";
            String domain2 = httpCookie2.getDomain() != null ? httpCookie2.getDomain() : "";
            result = domain.compareToIgnoreCase(domain2);
        }
        if (result == 0) {
            // A missing path counts as the root, so a cookie with no path and one with path "/"
            // compare equal; a missing domain counts as empty.
            String path = httpCookie.getPath() != null ? httpCookie.getPath() : "/";
            String path2 = httpCookie2.getPath() != null ? httpCookie2.getPath() : "/";
            result = path.compareTo(path2);
        }
        return result;
    }
}
