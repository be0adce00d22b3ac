/*
 * Stand-in for Cordova's engine.SystemWebViewEngine: binds the SystemWebView to the Cordova web view
 * and the activity interface, and takes the activity results meant for the web content's plugins.
 */
package org.apache.cordova.engine;

import android.content.Intent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class SystemWebViewEngine {
    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    private int lastRequestCode = -1;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
        webView.engine = this;
    }

    public void init(CordovaWebView parentWebView, CordovaInterface cordova) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
    }

    /** The app's config.xml names no plugin, so no plugin waits for the result: it is only noted. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        lastRequestCode = requestCode;
    }
}
