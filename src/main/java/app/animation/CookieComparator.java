/*
 * Orders HTTP cookies by name, then by domain ignoring case, then by path, so two cookies compare
 * equal only when all three match. A null domain counts as an empty string and a null path as "/".
 */
package app.animation;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.http.cookie.Cookie;

final class CookieComparator implements Serializable, Comparator {

	/**
	 * The jar argument is not kept, so the comparator holds no state.
	 */
	CookieComparator(CookieJar cookieJar) {
	}

	@Override
	public final int compare(Object object, Object object1) {
		var cookie1 = (Cookie)object;
		var cookie2 = (Cookie)object1;
		var cookie1Name = cookie1.getName();
		var cookie2Name = cookie2.getName();
		var ret = cookie1Name.compareTo(cookie2Name);
		if (ret == 0) {
			// compare domain ignoring case
			var domain1 = cookie1.getDomain();
			if (domain1 == null) {
				domain1 = "";
			}
			var domain2 = cookie2.getDomain();
			if (domain2 == null) {
				domain2 = ""; 
			}
			ret = domain1.compareToIgnoreCase(domain2);
			if (ret == 0) {
				var path1 = cookie1.getPath();
				if (path1 == null) {
					path1 = "/";
				}
				var path2 = cookie2.getPath();
				if (path2 == null) {
					path2 = "/";
				}
				ret = path1.compareTo(path2);
			}
		}
		return ret;
	}

}
