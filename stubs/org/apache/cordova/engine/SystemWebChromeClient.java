/*
 * Stand-in for Cordova's engine.SystemWebChromeClient: the chrome client bound to the engine; the
 * page events keep the platform's default handling.
 */
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

public class SystemWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

}
