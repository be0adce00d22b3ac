package app.animation;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Places each child on its own from its left, centerX or right and its top, centerY or bottom,
 * independent of its siblings. A child with left and right (or top and bottom) but no width (or
 * height) spans the space between them.
 */
public final class FreeFormStrategy extends LayoutStrategy {
    private static final AbsoluteLayout COLUMN = new AbsoluteLayout();

    @Override
    protected final void preMeasureX(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
        // Example: content width 300, left 10px and right 20px give an exact width of 270; a
        // negative result becomes 0. Percentages are taken of the content width, and widgetTag is
        // the default unit.
        if (params.width == 9221120237041090560L && params.left != 9221120237041090560L && params.right != 9221120237041090560L) {
            int width = (int) (parent.getContentWidth() - FlexUnits.resolve(params.left, widgetTag, parent.getContentWidth())
                    - FlexUnits.resolve(params.right, widgetTag, parent.getContentWidth()));
            params.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected final void preMeasureY(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
        // As for width, with top and bottom taken against the content height.
        if (params.height == 9221120237041090560L && params.top != 9221120237041090560L && params.bottom != 9221120237041090560L) {
            int height = (int) (parent.getContentHeight() - FlexUnits.resolve(params.top, widgetTag, parent.getContentHeight())
                    - FlexUnits.resolve(params.bottom, widgetTag, parent.getContentHeight()));
            params.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
        }
    }

    /**
     * Across, a free-form child is placed as in a column: by centerX, left or right.
     */
    @Override
    protected final void positionX(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        COLUMN.positionX(parent, params, prevChild, widgetTag);
    }

    @Override
    protected final void positionY(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        placeY(parent, params, widgetTag);
    }

    /**
     * Places a child vertically by its centerY, top or bottom.
     */
    static void placeY(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
        // centerY wins over top, and top over bottom; with none set bounds.y is left as it was.
        // Example: centerY 50% of 400 with height 100 gives y 150.
        if (params.centerY != 9221120237041090560L) {
            params.bounds.y = (int) (FlexUnits.resolve(params.centerY, widgetTag, parent.getContentHeight()) - (params.bounds.height / 2));
        } else if (params.top != 9221120237041090560L) {
            params.bounds.y = (int) FlexUnits.resolve(params.top, widgetTag, parent.getContentHeight());
        } else if (params.bottom != 9221120237041090560L) {
            // Example: content height 400, bottom 20 and height 100 give y 280.
            params.bounds.y = (int) (parent.getContentHeight() - FlexUnits.resolve(params.bottom, widgetTag, parent.getContentHeight()) - params.bounds.height);
        }
    }

    @Override
    protected final void positionChild(LayoutParent parent, View child, FlexLayoutParams params, View prevChild, long widgetTag) {
        super.positionChild(parent, child, params, prevChild, widgetTag);
        // Recorded after super.positionChild has placed the child.
        HorizontalFlowStrategy.recordPosition(parent, params);
    }
}
