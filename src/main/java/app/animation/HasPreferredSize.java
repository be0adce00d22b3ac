package app.animation;

/**
 * A view that may ask to take the size of its content.
 */
public interface HasPreferredSize {
    /**
     * True when the view should be sized to its content.
     */
    boolean isWrapContent();
}
