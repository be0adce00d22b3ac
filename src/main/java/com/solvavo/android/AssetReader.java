package com.solvavo.android;

import java.io.InputStream;

/**
 * Opens a file of the app's assets; null when it cannot be opened.
 */
public final class AssetReader {
    private AssetReader() {
    }

    public static InputStream openStream(String name) {
        try {
            // Any exception while opening the asset gives null, so callers must check for it.
            return KonyMain.getAppContext().getAssets().open(name);
        } catch (Exception e) {
            return null;
        }
    }
}
