/*
 * Stand-in for Cordova's CordovaWebView: the web view front that is initialised with the activity
 * interface, the plugin entries and the preferences of config.xml.
 */
package org.apache.cordova;

import android.content.Intent;

import java.util.List;
import java.util.Map;

public interface CordovaWebView {
    void init(CordovaInterface cordova, List<ConfigXmlParser.PluginEntry> pluginEntries, Map<String, String> preferences);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
