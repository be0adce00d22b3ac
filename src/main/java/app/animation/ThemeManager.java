/*
 * Keeps a process-wide registry of themes, each a map from style name to WidgetStyle built from
 * theme JSON, plus a separate per-theme metadata value. At class load it lists the bundled theme
 * names from files ending in .theme. setTheme parses a bundled file the first time its name is
 * chosen and caches the result in themeMap, while addTheme and loadRemoteTheme parse JSON from a
 * string or a URL and record the name in customThemes. lookupStyle and resolveStyle read the
 * current theme and fall back to the theme named default. All state is static, and reset drops
 * cached styles, custom names and the current selection before rescanning bundled names.
 */
package app.animation;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeManager {
    /**
     * Theme name to its metadata: a LuaTable for JSON objects and arrays, otherwise the raw value;
     * created when the first metadata key is parsed.
     */
    private static HashMap metadataMap;
    /**
     * Theme name to a HashMap of style name to WidgetStyle; a theme whose JSON has no
     * object-valued style entries gets no entry here.
     */
    private static HashMap themeMap;
    private static String currentTheme;
    /**
     * Names of the .theme files found at load, without the extension; null when none were found.
     */
    private static Vector bundledThemes;
    /**
     * Names added through addTheme or loadRemoteTheme; created as a synchronized set on first use.
     */
    private static Set customThemes;

    static {
        // Runs at class load, so bundled names are scanned with whatever app context KonyMain has
        // then; with none, bundledThemes stays null until reset.
        ThemeManager.themeMap = new HashMap(2, 1.0f);
        ThemeManager.bundledThemes = loadBundledThemes();
    }

    /**
     * Only names and Skin instances are resolved; any other style value gives null.
     */
    public static WidgetStyle resolveStyle(final Object style) {
        WidgetStyle lookupStyle = null;
        if (style instanceof String) {
            lookupStyle = lookupStyle((String) style);
        } else if (style instanceof Skin) {
            lookupStyle = ((Skin) style).toStyle();
        }
        return lookupStyle;
    }

    /**
     * Passes every key of one style object to Skin.applyAttribute, widening JSON numbers to Double
     * first, so an integer 12 arrives as 12.0.
     */
    private static WidgetStyle parseStyle(final JSONObject jsonObject) throws JSONException {
        final WidgetStyle widgetStyle = new WidgetStyle();
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = jsonObject.get(key);
            if (value instanceof Number) {
                Skin.applyAttribute(key, new Double(((Number) value).doubleValue()), widgetStyle);
            } else {
                Skin.applyAttribute(key, value, widgetStyle);
            }
        }
        return widgetStyle;
    }

    /**
     * Recursively converts a JSON array in index order, turning nested objects and arrays into
     * LuaTables and adding other values, JSONObject.NULL included, unchanged.
     */
    private static LuaTable toLuaArray(final JSONArray jsonArray) throws JSONException {
        final int length = jsonArray.length();
        final LuaTable luaTable = new LuaTable(length, 0);
        for (int i = 0; i < length; ++i) {
            final Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                luaTable.add(toLuaTable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                luaTable.add(toLuaArray((JSONArray) value));
            } else {
                luaTable.add(value);
            }
        }
        return luaTable;
    }

    /**
     * Recursive counterpart for objects that keeps each JSON key as a string table key.
     */
    private static LuaTable toLuaTable(final JSONObject jsonObject) throws JSONException {
        final Iterator<String> keys = jsonObject.keys();
        final LuaTable luaTable = new LuaTable(0, jsonObject.length());
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                luaTable.setTable(key, toLuaTable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                luaTable.setTable(key, toLuaArray((JSONArray) value));
            } else {
                luaTable.setTable(key, value);
            }
        }
        return luaTable;
    }

    /**
     * A cached style map is selected without reading anything; otherwise <name>.theme is read, and
     * currentTheme changes only when parsing succeeds. A theme parsed without style entries is not
     * cached, so each call reads its file again.
     */
    public static boolean setTheme(final String currentTheme) {
        boolean result = true;
        if (ThemeManager.themeMap.get(currentTheme) != null) {
            ThemeManager.currentTheme = currentTheme;
        } else {
            if (!parseThemeJson(currentTheme, readThemeFile(currentTheme + ".theme"))) {
                result = false;
            }
            if (result) {
                ThemeManager.currentTheme = currentTheme;
            }
        }
        return result;
    }

    /**
     * Returns the file as one string with line breaks dropped, or null when there is no app
     * context or the read fails; app type 0 reads packaged assets, every other type asks the
     * activity for a preview resource.
     */
    private static String readThemeFile(final String fileName) {
        BufferedReader bufferedReader = null;
        try {
            final Context appContext = KonyMain.getAppContext();
            if (appContext == null) {
                return null;
            }
            final InputStream stream;
            if (KonyMain.getAppType() == 0) {
                stream = appContext.getResources().getAssets().open(fileName);
            } else {
                final KonyMain actContext = KonyMain.getActContext();
                stream = actContext != null ? actContext.getPreviewResource(fileName) : null;
                if (stream == null) {
                    // A missing preview stream ends in the same logging and null return as a
                    // failed read.
                    throw new IOException();
                }
            }
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            final StringBuilder sb = new StringBuilder();
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException ex) {
            Log.e("Themes", "Exception while reading JSON String from file " + ex);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * The current theme's style wins; a missing theme or style falls back to the default theme,
     * and null means neither has the style.
     */
    public static WidgetStyle lookupStyle(final String styleName) {
        WidgetStyle widgetStyle = null;
        if (ThemeManager.themeMap.get(ThemeManager.currentTheme) != null) {
            widgetStyle = (WidgetStyle) ((HashMap) ThemeManager.themeMap.get(ThemeManager.currentTheme)).get(styleName);
        }
        if (widgetStyle == null) {
            // The default theme is found here only after it has been parsed, for example through
            // useDefaultTheme.
            final HashMap hashMap = (HashMap) ThemeManager.themeMap.get("default");
            if (hashMap != null) {
                widgetStyle = (WidgetStyle) hashMap.get(styleName);
            }
        }
        return widgetStyle;
    }

    /**
     * Only names in customThemes can be removed, so bundled names give false. If the removed theme
     * is current, later lookups fall back to default because its styles are gone.
     */
    public static boolean removeTheme(final String themeName) {
        boolean result;
        if (themeName == null || ThemeManager.customThemes == null || !ThemeManager.customThemes.contains(themeName)) {
            result = false;
        } else {
            ThemeManager.customThemes.remove(themeName);
            if (ThemeManager.metadataMap != null) {
                ThemeManager.metadataMap.remove(themeName);
            }
            ThemeManager.themeMap.remove(themeName);
            result = true;
        }
        return result;
    }

    /**
     * Checks names only, so a bundled theme counts before it has ever been loaded.
     */
    public static boolean hasTheme(final String themeName) {
        return (ThemeManager.bundledThemes != null && ThemeManager.bundledThemes.contains(themeName)) || (ThemeManager.customThemes != null && ThemeManager.customThemes.contains(themeName));
    }

    /**
     * App type 1 treats every name as bundled.
     */
    public static boolean isBundledTheme(final String themeName) {
        return (KonyMain.getAppType() != 1) ? (ThemeManager.bundledThemes != null && ThemeManager.bundledThemes.contains(themeName)) : true;
    }

    /**
     * Returns false for null JSON or any parse or conversion error, and metadata stored before the
     * error stays in metadataMap. On success the new style map replaces any earlier one for this
     * name, and a parse with no style objects leaves themeMap unchanged.
     */
    private static boolean parseThemeJson(final String themeName, final String json) {
        boolean result;
        if (json == null) {
            result = false;
        } else {
            result = false;
            try {
                HashMap<String, WidgetStyle> hashMap = null;
                final JSONObject jsonObject = new JSONObject(json);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    final Object value = jsonObject.get(key);
                    if (key.equals("metadata")) {
                        if (ThemeManager.metadataMap == null) {
                            ThemeManager.metadataMap = new HashMap(2, 1.0f);
                        }
                        if (value instanceof JSONObject) {
                            final LuaTable luaTable = toLuaTable((JSONObject) value);
                            ThemeManager.metadataMap.put(themeName, luaTable);
                        }
                        else if (value instanceof JSONArray) {
                            final LuaTable array = toLuaArray((JSONArray) value);
                            ThemeManager.metadataMap.put(themeName, array);
                        }
                        else {
                            ThemeManager.metadataMap.put(themeName, value);
                        }
                    }
                    else {
                        // Top-level keys other than metadata whose values are not objects are
                        // skipped.
                        if (!(value instanceof JSONObject)) {
                            continue;
                        }
                        if (hashMap == null) {
                            hashMap = new HashMap<String, WidgetStyle>(jsonObject.length(), 1.0f);
                        }
                        hashMap.put(key, parseStyle((JSONObject) value));
                    }
                }
                if (hashMap != null) {
                    ThemeManager.themeMap.put(themeName, hashMap);
                }
                result = true;
            }
            catch (Exception ex) {}
        }
        return result;
    }

    /**
     * Reads the whole response body, then parses it under themeName, and registers the name as
     * custom only if parsing succeeds. A read failure closes the reader and rethrows the
     * IOException before any state changes.
     */
    public static boolean loadRemoteTheme(final String url, final String themeName) throws MalformedURLException, IOException {
        final URLConnection urlConnection = new URL(url.toString()).openConnection();
        BufferedReader bufferedReader = null;
        StringBuilder sb;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            sb = new StringBuilder();
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            bufferedReader.close();
        }
        catch (IOException ex) {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            throw ex;
        }
        boolean result = false;
        if (parseThemeJson(themeName, sb.toString())) {
            if (ThemeManager.customThemes == null) {
                ThemeManager.customThemes = Collections.synchronizedSet(new HashSet());
            }
            ThemeManager.customThemes.add(themeName);
            result = true;
        }
        return result;
    }

    public static String getCurrentTheme() {
        return ThemeManager.currentTheme;
    }

    /**
     * A null name or null JSON returns false without parsing; otherwise the JSON is parsed and the
     * name registered exactly as loadRemoteTheme does after its read.
     */
    public static boolean addTheme(final String json, final String themeName) {
        boolean result = false;
        if (themeName != null && json != null && parseThemeJson(themeName, json)) {
            if (ThemeManager.customThemes == null) {
                ThemeManager.customThemes = Collections.synchronizedSet(new HashSet());
            }
            ThemeManager.customThemes.add(themeName);
            result = true;
        }
        return result;
    }

    // Returns null when no ".theme" file is found
    private static Vector loadBundledThemes() {
        Vector vector = null;
        try {
            final Vector<String> bundledThemes = new Vector<String>(5);
            final Context appContext = KonyMain.getAppContext();
            if (appContext != null) {
                String[] list;
                // App type 3 lists the files in the JS runtime root directory; every other type
                // lists the asset root.
                if (KonyMain.getAppType() == 3) {
                    list = new File(com.solvavo.android.JsRuntimeState.getInstance().getRootPath()).list();
                }
                else {
                    list = appContext.getAssets().list("");
                }
                if (list != null && list.length > 0) {
                    for (int length = list.length, i = 0; i < length; ++i) {
                        final String fileName = list[i];
                        if (fileName.endsWith(".theme")) {
                            // Keeps the text before the first .theme, so dark.theme registers as
                            // dark.
                            bundledThemes.add(fileName.substring(0, fileName.indexOf(".theme")));
                        }
                    }
                }
            }
            // An empty result and a listing failure both lead to a null return, so callers see no
            // bundled themes.
            if (bundledThemes.size() != 0) {
                vector = bundledThemes;
            }
        }
        catch (IOException ex) {}
        return vector;
    }

    /**
     * Bundled names come first, followed by custom names in the set's iteration order.
     */
    public static Vector getAllThemeNames() {
        final int size = ThemeManager.bundledThemes != null ? ThemeManager.bundledThemes.size() : 0;
        int size2 = 0;
        if (ThemeManager.customThemes != null) {
            size2 = ThemeManager.customThemes.size();
        }
        final Vector<String> vector = new Vector<String>(size2 + size);
        if (ThemeManager.bundledThemes != null) {
            vector.addAll(ThemeManager.bundledThemes);
        }
        if (ThemeManager.customThemes != null) {
            vector.addAll(ThemeManager.customThemes);
        }
        return vector;
    }

    /**
     * Gives back a stored LuaTable as it is, and hands any other lookup result, null included, to
     * add on a new one-element table; the method returns null only while no metadata has ever been
     * parsed.
     */
    public static LuaTable getMetadata() {
        LuaTable array = null;
        if (ThemeManager.metadataMap != null) {
            final Object value = ThemeManager.metadataMap.get(ThemeManager.currentTheme);
            if (value instanceof LuaTable) {
                array = (LuaTable) value;
            }
            else {
                array = new LuaTable(1, 0);
                array.add(value);
            }
        }
        return array;
    }

    public static void useDefaultTheme() {
        // The result is discarded, so if the default theme can't be loaded currentTheme stays as
        // it was.
        setTheme("default");
    }

    /**
     * After this, lookups return null until setTheme or addTheme loads a theme again, since the
     * default theme's styles are cleared too.
     */
    public static void reset() {
        ThemeManager.themeMap.clear();
        ThemeManager.customThemes = null;
        ThemeManager.currentTheme = null;
        ThemeManager.bundledThemes = loadBundledThemes();
    }
}
