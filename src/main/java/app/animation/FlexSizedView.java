package app.animation;

/**
 * A view with a default flex size of its own, used when no width or height is set.
 */
public interface FlexSizedView {
    /**
     * Read only for a dimension the view leaves unset; getHeightUnits likewise.
     */
    long getWidthUnits();

    long getHeightUnits();
}
