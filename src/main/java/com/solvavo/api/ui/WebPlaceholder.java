package com.solvavo.api.ui;

import android.webkit.JavascriptInterface;

/**
 * The page side of runScript in the Cordova browser view: the page hands each evaluated result
 * back with the id runScript gave it, and the waiting callback gets it.
 */
final class WebPlaceholder {
    private KonyCordovaWeb web;

    WebPlaceholder(KonyCordovaWeb web) {
        this.web = web;
    }

    @JavascriptInterface
    public void setReturnValue(String callbackId, String value) {
        if ((value != null) && (value.equalsIgnoreCase("undefined"))) {
            value = null;
        }
        ScriptCallback callback = (ScriptCallback) web.map.remove(callbackId);
        if (callback != null) {
            callback.onResult(value);
        }
    }
}
