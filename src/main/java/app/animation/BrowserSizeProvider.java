package app.animation;

/**
 * A view that reports its default size, as encoded flex values read from the configuration.
 */
public interface BrowserSizeProvider {
    /**
     * An encoded FlexUnits value, not pixels.
     */
    long getDefaultWidth();

    long getDefaultHeight();
}
