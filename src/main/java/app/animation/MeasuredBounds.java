package app.animation;

/**
 * A child's place in its flex container for one layout pass. width and height hold measure specs
 * while the child is measured and pixel sizes afterwards.
 */
public final class MeasuredBounds {
    /**
     * x and y are the child's position within its container.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
}
