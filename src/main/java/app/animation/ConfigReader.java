package app.animation;

import android.graphics.Typeface;

/**
 * The runtime's fixed settings. Sizes are flex values: "100%", "50dp", "20px".
 */
public final class ConfigReader {

    private ConfigReader() {
    }

    /**
     * Default size of a kind of widget, e.g. "FlexContainerWidth": widths are the full parent
     * width, heights 50dp (a line 1dp).
     */
    public static long getLong(String name) {
        // Only the ending of the name is checked: any name ending in "Width" is full width,
        // "LineHeight" is 1dp, everything else 50dp.
        return FlexUnits.parseDimension(name.endsWith("Width") ? "100%" : name.equals("LineHeight") ? "1dp" : "50dp");
    }

    public static long getLongValue(String name) {
        return getLong(name);
    }

    public static long readLong(String name) {
        return getLong(name);
    }

    public static int getCookieVersion() {
        return 0;
    }

    public static boolean isKeepAliveEnabled() {
        return true;
    }

    public static boolean isConnectionPoolingEnabled() {
        return true;
    }

    public static int getMaxConnections() {
        return 5;
    }

    public static boolean isExpectContinueEnabled() {
        return false;
    }

    public static long getCacheSizeMb() {
        return 10;
    }

    public static boolean isGzipEnabled() {
        return true;
    }

    /**
     * Share of the app's memory class for the image cache, in percent.
     */
    public static float getImageCachePercent() {
        // 10 percent, e.g. a 256 MB memory class gives about 25.6 MB for cached images.
        return 10;
    }

    public static float getDefaultTextSize() {
        return 14;
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * A Typeface style, or -1 for underlined text.
     */
    public static int getDefaultFontStyle() {
        // Returns NORMAL, never the -1 underline value.
        return Typeface.NORMAL;
    }

    public static boolean isAntiAliasEnabled() {
        return true;
    }

    /**
     * Seconds.
     */
    public static int getLocationTimeout() {
        // 30 seconds.
        return 30;
    }

    /**
     * Metres.
     */
    public static int getLocationMinDistance() {
        // 0 metres: updates are not held back by distance moved.
        return 0;
    }

    /**
     * Minutes.
     */
    public static int getLocationMaxAge() {
        return 1;
    }
}
