/*
 * Stand-in for Cordova's engine.SystemWebView: the platform WebView that the Cordova engine drives.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    SystemWebViewEngine engine;

    public SystemWebView(Context context) {
        super(context);
    }
}
