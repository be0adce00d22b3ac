package app.animation;

import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;

/**
 * Flex layout attributes of a view, each an encoded FlexUnits value (unset by default). The long
 * width and height hide the platform int fields: they are the flex specs, and the resolved sizes
 * live in bounds.
 */
public final class FlexLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Marks an attribute as not set; every flex field starts with it.
     */
    private static final long UNSET = 9221120237041090560L;

    public long left = UNSET;
    public long top = UNSET;
    public long right = UNSET;
    public long bottom = UNSET;
    public long centerX = UNSET;
    public long centerY = UNSET;
    public long width = UNSET;
    public long height = UNSET;
    public long minWidth = UNSET;
    public long maxWidth = UNSET;
    public long minHeight = UNSET;
    public long maxHeight = UNSET;
    /**
     * Own size of a container that is not inside another flex container.
     */
    public long flexWidth = UNSET;
    public long flexHeight = UNSET;
    /**
     * Content size of a scrolling container.
     */
    public long contentWidth = UNSET;
    public long contentHeight = UNSET;
    /**
     * Default stacking order 1.
     */
    public int zIndex = 1;
    /**
     * Anchor at the centre by default: half of width and height.
     */
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    public MeasuredBounds bounds = new MeasuredBounds();
    public LayoutExtras extras;
    /**
     * Widget whose doLayout callback runs once the container has placed this view.
     */
    public LuaWidget layoutHandler;

    public FlexLayoutParams() {
        // The platform fields are MATCH_PARENT; the flex fields decide the real size.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Copy for a trial layout; bounds and extras start fresh.
     */
    public FlexLayoutParams(FlexLayoutParams source) {
        // super copies the platform width, height and margins.
        super(source);
        this.left = source.left;
        this.top = source.top;
        this.right = source.right;
        this.bottom = source.bottom;
        this.centerX = source.centerX;
        this.centerY = source.centerY;
        this.width = source.width;
        this.height = source.height;
        this.minWidth = source.minWidth;
        this.maxWidth = source.maxWidth;
        this.minHeight = source.minHeight;
        this.maxHeight = source.maxHeight;
        this.flexWidth = source.flexWidth;
        this.flexHeight = source.flexHeight;
        this.contentWidth = source.contentWidth;
        this.contentHeight = source.contentHeight;
        this.zIndex = source.zIndex;
        this.anchorX = source.anchorX;
        // bounds, extras and layoutHandler are not copied, so the trial starts with fresh bounds
        // and no layout handler.
        this.anchorY = source.anchorY;
    }
}
