package app.animation;

import android.view.View;

/**
 * Lines children up left to right: each child starts after the previous child's right edge and
 * right offset, plus its own left offset. Vertically each child is placed on its own, as in free
 * form.
 */
public final class HorizontalFlowStrategy extends LayoutStrategy {

    @Override
    protected final void positionX(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        // A value equal to this constant means the offset is unset. The margin then keeps its
        // current value.
        if (params.left != 9221120237041090560L) {
            params.bounds.leftMargin = (int) FlexUnits.resolve(params.left, widgetTag, parent.getContentWidth());
        }
        if (params.right != 9221120237041090560L) {
            params.bounds.rightMargin = (int) FlexUnits.resolve(params.right, widgetTag, parent.getContentWidth());
        }
        if (prevChild != null) {
            FlexLayoutParams param = (FlexLayoutParams) prevChild.getLayoutParams();
            if (param != null && param.bounds != null) {
                // Each child starts where the previous one ends. For example, the previous child
                // has x 10, width 50 and right margin 5, and this child has left margin 8.
                // Starting from x 0, this child gets x 65 + 8 = 73.
                params.bounds.x += param.bounds.x + param.bounds.width + param.bounds.rightMargin;
            }
        }
        params.bounds.x += params.bounds.leftMargin;
    }

    @Override
    protected final void positionY(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        // Vertical placement ignores the previous child.
        FreeFormStrategy.placeY(parent, params, widgetTag);
    }

    @Override
    protected final void positionChild(LayoutParent parent, View child, FlexLayoutParams params, View prevChild, long widgetTag) {
        super.positionChild(parent, child, params, prevChild, widgetTag);
        recordPosition(parent, params);
    }

    /**
     * Records the placed edges and centre in the extras of a single-child layout.
     */
    static void recordPosition(LayoutParent parent, FlexLayoutParams params) {
        if (params.extras != null) {
            params.extras.left = params.bounds.x;
            params.extras.top = params.bounds.y;
            // Right and bottom are distances from the parent's far edges. For example, with
            // content width 300, x 73 and width 100, right is 127.
            params.extras.right = parent.getContentWidth() - (params.bounds.x + params.bounds.width);
            params.extras.bottom = parent.getContentHeight() - (params.bounds.y + params.bounds.height);
            params.extras.centerX = params.bounds.x + params.bounds.width / 2;
            params.extras.centerY = params.bounds.y + params.bounds.height / 2;
        }
    }
}
