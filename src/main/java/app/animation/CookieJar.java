package app.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class CookieJar implements CookieStore {
	/**
	 * All mutating access holds this object's monitor.
	 */
	private final ArrayList cookies;
	private final Comparator cookieComparator;

	public CookieJar() {
		cookies = new ArrayList();
		cookieComparator = new CookieComparator(this);
	}

	/**
	 * Adds an {@link Cookie HTTP cookie}, replacing any
	 * existing equivalent cookies. If the given cookie has already expired it 
	 * will not be added, but existing values will still be removed.
	 *
	 * @param cookie the {@link Cookie cookie} to be added
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		if (cookie != null) {
			// first remove any old cookie that is equivalent
			for (var it = cookies.iterator(); it.hasNext();) {
				// Every add first removes an equivalent cookie, so the list holds at most one per
				// name, domain and path, and stopping at the first match is enough.
				if (cookieComparator.compare(cookie, it.next()) == 0) {
					it.remove();
					break;
				}
			}
			// Expiry is checked against the current time at the moment of adding.
			if (!cookie.isExpired(new Date())) {
				cookies.add(cookie);
			}
		}
	}


	public synchronized void addCookies(Cookie[] cookies) {
		// A null array throws. Null entries are skipped by addCookie.
		for (var cooky : cookies) {
			this.addCookie(cooky);
		}
	}

	/**
	 * Clears all cookies.
	 */
	@Override
	public synchronized void clear() {
		cookies.clear();
	}

	/**
	 * Removes all of {@link Cookie cookies} in this HTTP state
	 * that have expired by the specified {@link java.util.Date date}.
	 *
	 * @return true if any cookies were purged.
	 *
	 * @see Cookie#isExpired(Date)
	 */
	@Override
	public synchronized boolean clearExpired(Date date) {
		if (date == null) {
			return false;
		}
		var removed = false;
		for (var it = cookies.iterator(); it.hasNext();) {
			if (((Cookie)it.next()).isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Returns an unmodifiable view of the {@link Cookie cookies} that this HTTP
	 * state currently contains.
	 *
	 * @return an unmodifiable list of {@link Cookie cookies}.
	 */
	@Override
	public synchronized List getCookies() {
		// The returned list is a read-only view and reflects later changes.
		return Collections.unmodifiableList(cookies);
	}

	@Override
	public String toString() {
		return cookies.toString();
	}

}
