/*
 * Stand-in for Cordova's CordovaWebViewImpl: keeps the engine, the activity interface, the plugin
 * entries and preferences it is initialised with, and passes activity results to the engine.
 */
package org.apache.cordova;

import android.content.Intent;

import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.List;
import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {
    private final SystemWebViewEngine engine;
    private CordovaInterface cordova;
    private List<ConfigXmlParser.PluginEntry> pluginEntries;
    private Map<String, String> preferences;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<ConfigXmlParser.PluginEntry> pluginEntries, Map<String, String> preferences) {
        if (this.cordova != null) {
            throw new IllegalStateException("already initialised");
        }
        this.cordova = cordova;
        this.pluginEntries = pluginEntries;
        this.preferences = preferences;
        if (cordova instanceof CordovaInterfaceImpl) {
            ((CordovaInterfaceImpl) cordova).webView = this;
        }
        // Unlike Cordova, no plugin manager or message queue is created here.
        engine.init(this, cordova);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        engine.onActivityResult(requestCode, resultCode, intent);
    }
}
