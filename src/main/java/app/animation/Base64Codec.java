/*
 * Decodes Base64 text with the platform decoder and its default flags.
 */
package app.animation;

import android.util.Base64;

/**
 * Decodes Base64 text.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] decode(String text) throws java.io.IOException {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
