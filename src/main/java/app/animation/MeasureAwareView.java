package app.animation;

/**
 * A view whose unset height is taken from its content.
 */
public interface MeasureAwareView {
    /**
     * Asked when no height is set; true means measure the content.
     */
    boolean needsContentHeight();
}
