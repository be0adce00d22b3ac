/*
 * Places children from resolved offsets and stacks each one below the child laid out before it.
 * The horizontal position comes from the center, left or right offset, in that order of
 * preference. The vertical position adds the child's top offset to the bottom edge of the previous
 * child. After positioning, the resolved edges and center are copied into the params' extras when
 * extras exist.
 */
package app.animation;

import android.view.View;

public final class AbsoluteLayout extends LayoutStrategy {

    @Override
    protected final void positionX(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        // The center wins over left and right, and a field equal to the marker value is skipped.
        // Example: a center of 200 and a width of 100 give an x of 150.
        if (params.centerX != 9221120237041090560L) {
            params.bounds.x = (int) (FlexUnits.resolve(params.centerX, widgetTag, parent.getContentWidth()) - (params.bounds.width / 2));
        } else if (params.left != 9221120237041090560L) {
            params.bounds.x = (int) FlexUnits.resolve(params.left, widgetTag, parent.getContentWidth());
        } else if (params.right != 9221120237041090560L) {
            // Counts from the right edge: a content width of 400, a right offset of 20 and a width
            // of 100 give an x of 280.
            params.bounds.x = (int) (parent.getContentWidth() - FlexUnits.resolve(params.right, widgetTag, parent.getContentWidth()) - params.bounds.width);
        }
    }
    
    @Override
    protected final void positionY(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
        if (params.centerY != 9221120237041090560L) {
            params.bounds.topMargin = (int) (FlexUnits.resolve(params.centerY, widgetTag, parent.getContentHeight()) - (params.bounds.height / 2));
        } else if (params.top != 9221120237041090560L) {
            params.bounds.topMargin = (int) FlexUnits.resolve(params.top, widgetTag, parent.getContentHeight());
        }

        // The bottom offset is kept as bottomMargin so the next child can step past it.
        if (params.bottom != 9221120237041090560L) {
            params.bounds.bottomMargin = (int) FlexUnits.resolve(params.bottom, widgetTag, parent.getContentHeight());
        }

        if (prevChild != null) {
            /* Stack below the previous child: add its y, height and bottom margin */
            FlexLayoutParams param = (FlexLayoutParams) prevChild.getLayoutParams();
            if (param != null && param.bounds != null) {
                params.bounds.y += param.bounds.y + param.bounds.height + param.bounds.bottomMargin;
            }
            // Example: a previous child with y 0, height 50 and bottomMargin 10, plus a topMargin
            // of 5, adds 65 to y.
            params.bounds.y += params.bounds.topMargin;
        } else {
            params.bounds.y += params.bounds.topMargin;
        }
    }

    @Override
    protected final void positionChild(LayoutParent parent, View child, FlexLayoutParams params, View prevChild, long widgetTag) {
        super.positionChild(parent, child, params, prevChild, widgetTag);
        if (params.extras != null) {
            params.extras.left = params.bounds.x;
            params.extras.top = params.bounds.topMargin;
            // Right is the gap to the parent's content edge: a width of 400, an x of 150 and a
            // width of 100 give 150.
            params.extras.right = parent.getContentWidth() - (params.bounds.x + params.bounds.width);
            params.extras.bottom = params.bounds.bottomMargin;

            params.extras.centerX = params.bounds.x + params.bounds.width / 2;
            params.extras.centerY = params.bounds.topMargin + params.bounds.height / 2;
        }
    }
}
