package app.animation;

/**
 * Keys a flex container reports its content size under.
 */
public final class FlexStateKeys {
    /**
     * Lower-case, unlike the widget attributes contentWidth and contentHeight.
     */
    public static final String WIDTH = "contentwidth";
    public static final String HEIGHT = "contentheight";

    private FlexStateKeys() {
    }
}
