package com.wellato.sdk.client;

import android.webkit.CookieSyncManager;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * @description This class is a wrapper class for CookieSyncManager. It holds
 *              a single cookie store shared by all callers.
 */

class KonyCookieSyncManager {

    /**
     * One static store for the process, so cookies set by one request are sent on later requests
     * to any host.
     */
    private static BasicCookieStore cookieStore = new BasicCookieStore();

    // Creates the CookieSyncManager instance for the application context.
    static {
        // Runs once when the class is first loaded, so KonyClient must already hold a context by
        // then.
        CookieSyncManager.createInstance(KonyClient.getContext());
    }

    /**
     * @param host - Not used; the same store is returned for every host.
     * @return returns the CookieStore instance.
     */
    public static BasicCookieStore getCookieStore(String host) {
        return cookieStore;
    }

}
