/*
 * Stand-in for Cordova's ConfigXmlParser: reads the app's res/xml/config.xml (when the app has one)
 * for its <feature> plugin entries (name and android-package param) and <preference> name/value pairs.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigXmlParser {

    /** One plugin named in config.xml. */
    public static final class PluginEntry {
        public final String service;
        public final String pluginClass;

        public PluginEntry(String service, String pluginClass) {
            this.service = service;
            this.pluginClass = pluginClass;
        }
    }

    private final List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private final Map<String, String> preferences = new HashMap<String, String>();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        // With no config.xml this stub returns having parsed nothing, while Cordova first also
        // tries the context class's package and logs that the file is missing.
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("feature".equals(tag)) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginEntries.add(new PluginEntry(service, xml.getAttributeValue(null, "value")));
                } else if ("preference".equals(tag)) {
                    preferences.put(xml.getAttributeValue(null, "name").toLowerCase(),
                            xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("config.xml cannot be read", e);
        } finally {
            xml.close();
        }
    }

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    /**
     * This stub returns a plain map, while Cordova returns a CordovaPreferences object.
     */
    public Map<String, String> getPreferences() {
        return preferences;
    }
}
