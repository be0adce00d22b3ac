package app.animation;

/**
 * Pixel values a single-child layout resolved for each flex attribute, read back by animations.
 */
public final class LayoutExtras {
    /**
     * Each field holds the resolved pixel value of the flex attribute with the same name.
     */
    public float width;
    public float height;
    public float minWidth;
    public float maxWidth;
    public float minHeight;
    public float maxHeight;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float centerX;
    public float centerY;
}
