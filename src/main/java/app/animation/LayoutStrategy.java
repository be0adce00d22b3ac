/*
 * Measures and positions the children of a LayoutParent, one at a time, in index order. Each child
 * first gets width and height MeasureSpecs from its params, then the pre-measure hooks, then min
 * and max constraints, and finally its resolved size. Only after that is it positioned, so the
 * subclass positionX and positionY hooks can use the final width and height. Subclasses override
 * only these hooks; createStrategy chooses the subclass from an orientation. measureContentHeight
 * applies the same pipeline to the children of a nested container to work out a content height.
 */
package app.animation;

import android.view.View;
import android.view.View.MeasureSpec;

import com.solvavo.api.ui.ContainerView;

public class LayoutStrategy {

    /**
     * The instance is shared through this static field, so every call to createStrategy, including
     * the one inside measureContentHeight, replaces it for later callers.
     */
    private static LayoutStrategy strategy = null;

    /**
     * Orientation 1 gives free-form placement, 2 horizontal flow, 3 vertical flow (AbsoluteLayout).
     * Any other value leaves the previous strategy in place, and returns null if none was ever
     * made.
     */
    public static LayoutStrategy createStrategy(int orientation) {
        switch (orientation) {
            case 1: {
                strategy = new FreeFormStrategy();
                break;
            }
            case 2: {
                strategy = new HorizontalFlowStrategy();
                break;
            }
            case 3: {
                strategy = new AbsoluteLayout();
                break;
            }
        }
        
        return strategy;
    }

    /**
     * Lays out every visible child in order, passing the last visible child as prevChild, so
     * stacking strategies step over GONE children.
     */
    public final void layoutChildren(LayoutParent parent) {
        View prevChild = null;

        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child;
            if (parent.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            child = parent.getChildAt(i);

            if (child instanceof com.solvavo.api.ui.ContentWidthView) {
                com.solvavo.api.ui.ContentWidthView sView = (com.solvavo.api.ui.ContentWidthView) child;
                if (!sView.hasContentWidth()) {
                    sView.setContentWidth(MeasureSpec.getSize(parent.getContentWidth()));
                }
            }
            
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            // A fresh MeasuredBounds on each pass keeps no size or offset from an earlier pass;
            // extras are left as they are, unlike in layoutChild.
            params.bounds = new MeasuredBounds();
            
            // The key is the parent's by default, the child's own when it is a FlexContainer, or
            // that of its first child when it is a ContainerView; that first child must be a
            // FlexContainer, or the cast throws.
            long widgetTag = parent.getLayoutKey();
            if (child instanceof FlexContainer) {
                widgetTag = ((FlexContainer) child).getLayoutKey();
            } else if (child instanceof ContainerView) {
                widgetTag = ((FlexContainer) ((ContainerView) child).getChildAt(0)).getLayoutKey();
            }

            // Measuring must come first, because positioning reads bounds.width and bounds.height,
            // for example to center the child or align it to the right.
            measureChild(parent, child, params, widgetTag);
            positionChild(parent, child, params, prevChild, widgetTag);

            ((FlexContainer) parent).layoutChild(child);
            prevChild = child;
        }
    }

    /**
     * Re-lays a single child. Its predecessor is the sibling at the index just before it, and the
     * child's container does not get a layoutChild call.
     */
    public final void layoutChild(LayoutParent parent, View child, FlexLayoutParams params) {
        View prevChild = null;
        long widgetTag;

        if (((FlexContainer) parent).indexOfChild(child) > 0) {
            prevChild = ((FlexContainer) parent).getChildAt(((FlexContainer) parent).indexOfChild(child) - 1);
        }

        // A GONE child is skipped before its params are touched.
        if (child.getVisibility() == View.GONE) {
            return;
        }
            
        if (child instanceof com.solvavo.api.ui.ContentWidthView) {
            com.solvavo.api.ui.ContentWidthView sView = (com.solvavo.api.ui.ContentWidthView) child;
            if (!sView.hasContentWidth()) {
                sView.setContentWidth(MeasureSpec.getSize(parent.getContentWidth()));
            }
        }
        
        params.bounds = new MeasuredBounds();
        // New extras let applyResolvedSize and the positioning hooks record the size, min, max and
        // edges for this child.
        params.extras = new LayoutExtras();
        widgetTag = parent.getLayoutKey();

        if (child instanceof FlexContainer) {
            widgetTag = ((FlexContainer) child).getLayoutKey();
        } else if (child instanceof ContainerView) {
            widgetTag = ((FlexContainer) ((ContainerView) child).getChildAt(0)).getLayoutKey();
        }

        measureChild(parent, child, params, widgetTag);
        positionChild(parent, child, params, prevChild, widgetTag);
        
    }

    protected void positionChild(LayoutParent parent, View child, FlexLayoutParams params, View prevChild, long widgetTag) {
        positionX(parent, params, prevChild, widgetTag);
        positionY(parent, params, prevChild, widgetTag);
    }

    /**
     * Writes a width MeasureSpec only when params.width differs from the marker. A value of -2
     * gives an UNSPECIFIED spec that carries the parent's content width. Any other value is
     * resolved and clamped to at least 0, so a resolved -5 becomes EXACTLY 0.
     */
    private static void applyWidthSpec(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
        if (params.width != 9221120237041090560L) {
            if (params.width == -2L) {
                params.bounds.width = MeasureSpec.makeMeasureSpec((int) parent.getContentWidth(), MeasureSpec.UNSPECIFIED);
            } else {
                int width = (int) FlexUnits.resolve(params.width, widgetTag, parent.getContentWidth());
                params.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Works like applyWidthSpec, but for height against the parent's content height.
     */
    private static void applyHeightSpec(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
        if (params.height != 9221120237041090560L) {
            if (params.height == -2L) {
                params.bounds.height = MeasureSpec.makeMeasureSpec((int) parent.getContentHeight(), MeasureSpec.UNSPECIFIED);
            } else {
                int height = (int) FlexUnits.resolve(params.height, widgetTag, parent.getContentHeight());
                params.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    private void measureChild(LayoutParent parent, View child, FlexLayoutParams params, long widgetTag) {
        applyWidthSpec(parent, params, widgetTag);
        applyHeightSpec(parent, params, widgetTag);

        // The pre-measure hooks do nothing here; subclasses may fill bounds before the constraints
        // are applied.
        preMeasureX(parent, params, widgetTag);
        preMeasureY(parent, params, widgetTag);

        measureWithConstraints(parent, child, params, widgetTag);
        // Until this call bounds holds MeasureSpecs; afterwards it holds the sizes computed by
        // FlexContainer.computeViewSize.
        applyResolvedSize(parent, child, params);
    }

    /**
     * Stores the computed size in bounds. When extras exist, it also copies the size there and,
     * where no maxWidth or maxHeight was given, records the measured size as the maximum.
     */
    private static void applyResolvedSize(LayoutParent parent, View child, FlexLayoutParams params) {
        int[] viewSize = FlexContainer.computeViewSize(child, params);
        params.bounds.width = viewSize[0];
        params.bounds.height = viewSize[1];
        if (params.extras != null) {
            params.extras.width = params.bounds.width;
            params.extras.height = params.bounds.height;
            if (params.maxWidth == 9221120237041090560L) {
                params.extras.maxWidth = params.bounds.width;
            }
            if (params.maxHeight == 9221120237041090560L) {
                params.extras.maxHeight = params.bounds.height;
            }
        }
    }

    protected void preMeasureX(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
    }

    protected void positionX(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
    }

    protected void preMeasureY(LayoutParent parent, FlexLayoutParams params, long widgetTag) {
    }

    protected void positionY(LayoutParent parent, FlexLayoutParams params, View prevChild, long widgetTag) {
    }

    /**
     * Enforces min and max only on an axis whose params size equals the marker, because an
     * explicit size already got an EXACTLY spec.
     */
    private void measureWithConstraints(LayoutParent parent, View child, FlexLayoutParams params, long widgetTag) {
        int width = 0;

        if (params.width == 9221120237041090560L) {

            // A nonzero bounds.width is read as a MeasureSpec. Otherwise a FlexSizedView supplies
            // its own width units, and any other view starts at 0.
            if (params.bounds.width != 0) {
                width = MeasureSpec.getSize(params.bounds.width);

            } else if (child instanceof FlexSizedView) {
                width = (int) FlexUnits.resolve(((FlexSizedView) child).getWidthUnits(), widgetTag, parent.getContentWidth());
            }

            if (params.minWidth != 9221120237041090560L) {
                int minWidth = (int) FlexUnits.resolve(params.minWidth, widgetTag, parent.getContentWidth());
                // With no width yet, a plain view is measured with an UNSPECIFIED width to find
                // its natural width. The height spec is reused if one exists.
                if (params.bounds.width == 0 && !(child instanceof FlexSizedView)) {
                    child.measure(MeasureSpec.makeMeasureSpec(0, 0), (params.bounds.height != 0) ? params.bounds.height : MeasureSpec.makeMeasureSpec(0, 0));
                    width = child.getMeasuredWidth();
                }

                // Example: a natural width of 80 and a minWidth of 120 give 120.
                width = Math.max(width, minWidth);
                child.setMinimumWidth(minWidth);
                if (params.extras != null) {
                    params.extras.minWidth = minWidth;
                }
                // Writing a nonzero spec here also stops the maxWidth branch from measuring the
                // view again.
                params.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            } else {
                if (params.extras != null) {
                    params.extras.minWidth = 0L;
                }
                child.setMinimumWidth(0);
            }

            if (params.maxWidth != 9221120237041090560L) {
                int maxWidth = (int) FlexUnits.resolve(params.maxWidth, widgetTag, parent.getContentWidth());
                // Measuring AT_MOST maxWidth lets a view that has no width yet wrap to fit the
                // limit.
                if (params.bounds.width == 0 && !(child instanceof FlexSizedView)) {
                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), (params.bounds.height != 0) ? params.bounds.height : MeasureSpec.makeMeasureSpec(0, 0));
                    width = child.getMeasuredWidth();
                }
                // Example: a width of 300 with a maxWidth of 200 becomes 200.
                width = Math.min(width, maxWidth);
                if (params.extras != null) {
                    params.extras.maxWidth = maxWidth;
                }
                params.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            }

            // A FlexSizedView always ends with an EXACTLY spec, even when neither minWidth nor
            // maxWidth is set.
            if (child instanceof FlexSizedView) {
                params.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            }
        }

        if (params.height == 9221120237041090560L) {
            int height;
            // The height follows the width rules. In addition, a MeasureAwareView that asks for it
            // is sized from its content.
            if (params.bounds.height != 0) {
                height = MeasureSpec.getSize(params.bounds.height);
            } else {
                if (child instanceof FlexSizedView) {
                    height = (int) FlexUnits.resolve(((FlexSizedView) child).getHeightUnits(), widgetTag, parent.getContentHeight());
                } else {
                    height = 0;
                }

                // Content height replaces the FlexSizedView height when the view needs it.
                if (child instanceof MeasureAwareView && ((MeasureAwareView) child).needsContentHeight()) {
                    height = measureContentHeight(child, height);
                }
            }

            if (params.minHeight != 9221120237041090560L) {
                int minHeight = (int) FlexUnits.resolve(params.minHeight, widgetTag, parent.getContentHeight());
                if (params.bounds.height == 0 && !(child instanceof FlexSizedView)) {
                    // The measurement reuses the width spec found above, so wrapped content
                    // reports its real height.
                    child.measure((params.bounds.width != 0) ? params.bounds.width : MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
                    height = child.getMeasuredHeight();
                }
                height = Math.max(height, minHeight);
                child.setMinimumHeight(minHeight);
                if (params.extras != null) {
                    params.extras.minHeight = minHeight;
                }
                params.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            } else {
                if (params.extras != null) {
                    params.extras.minHeight = 0L;
                }
                child.setMinimumHeight(0);
            }

            if (params.maxHeight != 9221120237041090560L) {
                int maxHeight = (int) FlexUnits.resolve(params.maxHeight, widgetTag, parent.getContentHeight());
                if (params.bounds.height == 0 && !(child instanceof FlexSizedView)) {
                    child.measure((params.bounds.width != 0) ? params.bounds.width : MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                    height = child.getMeasuredHeight();
                }
                // Example: a height of 500 with a maxHeight of 300 becomes 300.
                height = Math.min(height, maxHeight);
                if (params.extras != null) {
                    params.extras.maxHeight = maxHeight;
                }
                params.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            }

            if (child instanceof FlexSizedView) {
                params.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Returns a height for child. A LayoutParent gets the combined bottom extent of its visible
     * children, and any other view gets its measured height with an UNSPECIFIED height spec. The
     * height passed in comes back unchanged as soon as a child with a qualifying vertical
     * constraint is reached.
     */
    public final int measureContentHeight(View child, int height) {
        if (child instanceof LayoutParent) {
            int maxHeight = 0;
            LayoutParent parent = (LayoutParent) child;
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {

                int tempHeight = 0;
                View c = parent.getChildAt(i);
                if (c.getVisibility() == View.GONE) {
                    continue;
                }

                boolean fixedHeight = false;
                // A child's key is chosen in the same way as in layoutChildren.
                long widgetTag = parent.getLayoutKey();

                if (c instanceof FlexContainer) {
                    widgetTag = ((FlexContainer) c).getLayoutKey();
                } else if (c instanceof ContainerView) {
                    widgetTag = ((FlexContainer) ((ContainerView) c).getChildAt(0)).getLayoutKey();
                }

                FlexLayoutParams llp = (FlexLayoutParams) c.getLayoutParams();
                // A child qualifies when any of centerY, top, bottom, height, minHeight or
                // maxHeight is set and either has unit type 536870912L, or has unit type 0 while
                // the key is 536870912L.
                if ((llp.centerY != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.centerY) == 536870912L) ||
                                (FlexUnits.unitType(llp.centerY) == 0L && widgetTag == 536870912L)))
                        || (llp.top != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.top) == 536870912L) ||
                                (FlexUnits.unitType(llp.top) == 0L && widgetTag == 536870912L)))
                        || (llp.bottom != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.bottom) == 536870912L) ||
                                (FlexUnits.unitType(llp.bottom) == 0L && widgetTag == 536870912L)))
                        || (llp.height != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.height) == 536870912L) ||
                                (FlexUnits.unitType(llp.height) == 0L && widgetTag == 536870912L)))
                        || (llp.minHeight != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.minHeight) == 536870912L) ||
                                (FlexUnits.unitType(llp.minHeight) == 0L && widgetTag == 536870912L)))
                        || (llp.maxHeight != 9221120237041090560L &&
                        ((FlexUnits.unitType(llp.maxHeight) == 536870912L) ||
                                (FlexUnits.unitType(llp.maxHeight) == 0L && widgetTag == 536870912L)))) {
                    fixedHeight = true;
                }

                if (fixedHeight) {
                    // Returning here drops the heights already gathered from earlier children.
                    return height;
                }
                
                llp.bounds = new MeasuredBounds();
                // The strategy follows the nested container's wrap direction, not this instance.
                // If the direction is unknown, the last shared instance is used, or null if none
                // was ever made.
                LayoutStrategy layoutStrategy = LayoutStrategy.createStrategy(((FlexContainer) parent).getWrapDirection());

                if (c instanceof com.solvavo.api.ui.ContentWidthView) {
                    com.solvavo.api.ui.ContentWidthView sView = (com.solvavo.api.ui.ContentWidthView) c;
                    if (!sView.hasContentWidth()) {
                        sView.setContentWidth(MeasureSpec.getSize(parent.getContentWidth()));
                    }
                }
                
                applyWidthSpec(parent, llp, widgetTag);
                applyHeightSpec(parent, llp, widgetTag);

                layoutStrategy.preMeasureX(parent, llp, widgetTag);
                layoutStrategy.preMeasureY(parent, llp, widgetTag);

                layoutStrategy.measureWithConstraints(parent, c, llp, widgetTag);
                applyResolvedSize(parent, c, llp);

                // The sibling at the index just before c acts as prevChild, so stacking sees the
                // same predecessor as in layoutChild.
                layoutStrategy.positionChild(parent, c, llp, (((FlexContainer) parent).indexOfChild(c) > 0) ? ((FlexContainer) parent).getChildAt(((FlexContainer) parent).indexOfChild(c) - 1) : null, widgetTag);
                ((FlexContainer) child).layoutChild(c);
                llp = (FlexLayoutParams) c.getLayoutParams();

                // Each case below finds how far the child reaches down from the container's top.
                if (llp.centerY != 9221120237041090560L) {
                    if (llp.height != 9221120237041090560L) {
                        // The center plus half the resolved height. Example: a center of 100 and a
                        // height of 40 give 120.
                        tempHeight = (int) FlexUnits.resolve(llp.centerY, widgetTag, parent.getContentHeight()) + ((int) FlexUnits.resolve(llp.height, widgetTag, parent.getContentHeight()) / 2);
                    } else if (llp.top != 9221120237041090560L) {
                        int b = (int) FlexUnits.resolve(llp.centerY, widgetTag, parent.getContentHeight());
                        int a = (int) FlexUnits.resolve(llp.top, widgetTag, parent.getContentHeight());

                        switch (((FlexContainer) parent).getWrapDirection()) {
                            case 1: {
                                // Mirrors the distance from top to center. Example: a center of
                                // 100 and a top of 80 give 120. Wrap directions other than 1, 2
                                // and 3 leave the extent at 0.
                                tempHeight = b + (b - a);
                                break;
                            }
                            case 2:
                            case 3: {
                                // Here the center plus half the measured height is used.
                                tempHeight = b + (llp.bounds.height / 2);
                                break;
                            }
                        }
                    } else {
                        int b = (int) FlexUnits.resolve(llp.centerY, widgetTag, parent.getContentHeight());
                        int a = llp.bounds.height / 2;
                        // Without a top or height, half the measured height below the center.
                        tempHeight = b + a;
                    }

                } else if (llp.top != 9221120237041090560L) {
                    if (llp.height != 9221120237041090560L) {
                        // Top plus the resolved height. Example: a top of 10 and a height of 50
                        // give 60.
                        tempHeight = (int) FlexUnits.resolve(llp.top, widgetTag, parent.getContentHeight()) + (int) FlexUnits.resolve(llp.height, widgetTag, parent.getContentHeight());
                    } else {
                        tempHeight = (int) FlexUnits.resolve(llp.top, widgetTag, parent.getContentHeight()) + llp.bounds.height;
                    }
                } else if (llp.height != 9221120237041090560L) {
                    tempHeight = (int) FlexUnits.resolve(llp.height, widgetTag, parent.getContentHeight());
                } else {
                    // A child with no vertical offset or height contributes only its measured
                    // height.
                    tempHeight = llp.bounds.height;
                }

                if (llp.bottom != 9221120237041090560L) {
                    // The bottom offset counts as space below the child.
                    tempHeight += (int) FlexUnits.resolve(llp.bottom, widgetTag, parent.getContentHeight());
                }

                // Orientations 1 and 2 take the tallest child, 3 stacks the children.
                switch (((FlexContainer) parent).getWrapDirection()) {
                    case 1:
                    case 2: {
                        if (tempHeight > maxHeight) {
                            maxHeight = tempHeight;
                        }
                        break;
                    }
                    case 3: {
                        maxHeight += tempHeight;
                        break;
                    }
                }
            }
            // With no visible children the result is 0.
            height = maxHeight;
        } else {
            FlexLayoutParams llp = (FlexLayoutParams) child.getLayoutParams();
            // Uses the width spec already in bounds when there is one, so the measured height
            // matches the width the view will get.
            child.measure((llp.bounds.width != 0) ? llp.bounds.width : MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
            height = child.getMeasuredHeight();
        }
        return height;
    }

}
