/*
 * Stand-in for Cordova's engine.SystemWebViewEngine: binds the SystemWebView to the Cordova web view
 * and the activity interface; an activity result it receives is handed to the listener registered for it.
 */
package org.apache.cordova.engine;

import android.content.Intent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class SystemWebViewEngine {

    /** Receives an activity result that the web content asked for. */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    private ActivityResultListener resultListener;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
        webView.engine = this;
    }

    public void init(CordovaWebView parentWebView, CordovaInterface cordova) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
    }

    public SystemWebView getView() {
        return webView;
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        resultListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ActivityResultListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
