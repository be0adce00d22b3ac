/*
 * Loads typefaces by font name from a list of font files gathered when the singleton is created.
 * Each loaded typeface is kept in the cache through a weak reference keyed by name. For app type 3
 * the files are listed from a directory on disk; otherwise they come from the fonts asset folder.
 * Until getInstance has run, the file list is null and any uncached lookup returns null. reset
 * clears the cache and the list and drops the instance, so the next getInstance rescans.
 */
package app.animation;

import android.graphics.Typeface;

import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class FontCache {
    private static HashMap typefaceRefs = new HashMap();
    private static String[] fontFiles = null;
    private static FontCache instance = null;

    private FontCache() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
        try {
            if (KonyMain.getAppType() == 3) {
                File stdAsset = new File(JsRuntimeState.getInstance().getFontsPath());
                if (stdAsset.exists()) {
                    fontFiles = stdAsset.list();
                }
            } else {
                // If listing throws, the file list stays as it was, and lookups then find no
                // matching file.
                fontFiles = KonyMain.getAppContext().getAssets().list("fonts");
            }
        } catch (IOException e) {
        }
    }

    public static Typeface loadTypeface(String fontName) {
        Typeface tf = null;
        boolean reconstruct = false;
        WeakReference wRef = (WeakReference) typefaceRefs.get(fontName);
        if (wRef != null) {
            tf = (Typeface) wRef.get();
            if (tf != null) {
                return tf;
            }
            // A cleared weak reference is removed, so the font file is searched for and loaded
            // again.
            typefaceRefs.remove(fontName);
        }
        int len = fontFiles != null ? fontFiles.length : 0;
        String fontFileName = "";
        for (int i = 0; i < len; i++) {
            // A file matches when its name up to the first character with code 46 equals fontName
            // exactly. Names without that character never match, and the first match in listing
            // order wins.
            if (fontFiles[i].indexOf(46) >= 0 && fontFiles[i].substring(0, fontFiles[i].indexOf(46)).equals(fontName)) {
                fontFileName = fontFiles[i];
                break;
            }
        }
        // With no match the name stays empty, so null is returned and no typeface is created.
        if (fontFileName.equalsIgnoreCase("")) {
            reconstruct = true;
        }
        if (!reconstruct) {
            if (KonyMain.getAppType() == 3) {
                tf = Typeface.createFromFile(JsRuntimeState.getInstance().getFontsPath() + "/" + fontFileName);
            } else {
                tf = Typeface.createFromAsset(KonyMain.getAppContext().getAssets(), "fonts/" + fontFileName);
            }
            if (tf != null) {
                typefaceRefs.put(fontName, new WeakReference(tf));
            }
        }
        return tf;
    }

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    public static void reset() {
        if (typefaceRefs != null) {
            typefaceRefs.clear();
        }
        fontFiles = null;
        instance = null;
    }
}
