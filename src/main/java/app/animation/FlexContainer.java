/*
 * A ViewGroup that places each child at the rectangle stored in its FlexLayoutParams bounds, and
 * can be wrapped in a FlexScrollContainer that it builds on demand. onMeasure works out its own
 * size from flex units through FlexUnits.toPixels, rebuilds a z-index drawing order, and then
 * hands child placement to a LayoutStrategy chosen by wrapDirection; onLayout only applies the
 * bounds that strategy wrote. Many setters branch on useScrollContainer and send styling,
 * accessibility, margins and visibility either to this view or to the scroll container, storing
 * each value so getScrollView can apply it later. setTouchListener must supply layout params
 * before the first measure or draw, because both read them without null checks.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

public final class FlexContainer extends ViewGroup implements com.solvavo.api.ui.ContainerView, HasPreferredSize, BrowserSizeProvider, LayoutParent {
    protected boolean forceFullWidth;
    /**
     * Kind of the last scroll request: 1 from scrollHorizontally, 2 from scrollVertically, 3 from
     * scrollToChild, 4 from animateScroll. The smooth paths of the scroll helpers reset it to 0.
     */
    int pendingScrollKind;
    /**
     * Axis argument of the last scrollHorizontally or scrollVertically call.
     */
    int pendingScrollValue;
    View pendingScrollView;
    /**
     * Set by every add and remove method here. onMeasure uses it to discard and rebuild
     * childOrderMap, then clears it.
     */
    public boolean childrenChanged;
    private ClickHandler layoutCallback;
    private String contentDescription;
    private StateListDrawable stateDrawable;
    /**
     * Left, top, right and bottom margins from setMarginValues, read again by ensureMinHeight.
     */
    private int[] margins;
    boolean pendingFlagR;
    boolean pendingFlagS;
    boolean animateScroll;
    /**
     * Raw flex-unit offsets from animateScroll, kept before they are converted to pixels.
     */
    long scrollXValue;
    long scrollYValue;
    /**
     * Supplied by setTouchListener. Measure, draw and layout all read it without a null check.
     */
    protected FlexLayoutParams layoutParams;
    private Handler handler;
    private BackgroundProvider backgroundProvider;
    private Drawable normalBackground;
    private Drawable focusedBackground;
    TouchListener touchInterceptor;
    protected boolean heightFixed;
    com.solvavo.api.ui.StateSink stateListener;
    ScrollListener hostListener;
    private com.solvavo.api.ui.WidgetStyle normalDrawableSource = null;
    private com.solvavo.api.ui.WidgetStyle focusedDrawableSource = null;
    /**
     * Maps a z-index to the child indices drawn at that level, in child order.
     * getChildDrawingOrder walks it in ascending key order.
     */
    private SparseArray childOrderMap = new SparseArray();
    /**
     * Maps a caller key to a SparseArray of gesture detectors stored under increasing integer
     * slots; scaleDetectors below uses the same shape.
     */
    SparseArray gestureDetectors = new SparseArray();
    SparseArray scaleDetectors = new SparseArray();
    private Rect paddingRect = null;
    /**
     * Selects the LayoutStrategy in onMeasure and decides which axis measureContent sums child
     * extents along.
     */
    private int wrapDirection = 1;
    private boolean backgroundApplied = false;
    /**
     * When true, this view is the content of scrollContainer, and many setters target the
     * container instead of this view.
     */
    boolean useScrollContainer = false;
    private boolean enabledFlag = true;
    /**
     * Reference passed to every FlexUnits.toPixels call. It is set through setDuration and
     * returned by getLayoutKey.
     */
    long referenceScale = FlexUnits.DEFAULT;
    private boolean clipToBounds = true;
    private boolean descriptionImportant = false;
    FlexScrollContainer scrollContainer = null;
    /**
     * Layout mode 1 to 4, which drives scroll targets and content measurement. setSelectedState
     * swaps it with 4 and restores it from savedLayoutMode.
     */
    int layoutMode = 1;
    private int savedLayoutMode = 1;
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    private boolean scrollBarsFlag = false;
    private boolean fadingEdgeEnabled = true;
    /**
     * Fading edge length in pixels. A new scroll container gets it only after setFadingEdgeSize
     * has marked it as set.
     */
    private int fadingEdgeLength = com.solvavo.api.ui.WidgetStyle.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;
    boolean smoothScroll = false;
    /**
     * Visibility remembered for a scroll container that has not been built yet.
     */
    private int visibilityState = 0;
    boolean firstLayoutPending = true;
    /**
     * -1 means no explicit height; any other value becomes the base that onMeasure resolves
     * flexHeight against.
     */
    int explicitHeight = -1;
    boolean pendingRelayout = false;
    private boolean heightFromContent = false;
    private boolean wrapContentHeight = false;
    private boolean measureHeightByWidth = false;
    private boolean measureHeightByHeight = false;
    /**
     * Params the scroll container uses inside its parent. They are WRAP_CONTENT in both directions
     * until setMarginValues or setWeight change them.
     */
    LinearLayout.LayoutParams scrollLayoutParams;

    /**
     * Layer type at construction, restored by setLayerTypeMode for any mode other than 1 or 2.
     */
    private int defaultLayerType;

    /**
     * Child drawing order is enabled so the framework consults getChildDrawingOrder. The starting
     * layer type is captured before anything can change it.
     */
    public FlexContainer(Context context) {
        super(context);
        this.addPreDrawListener();
        this.setChildrenDrawingOrderEnabled(true);
        this.scrollLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        this.defaultLayerType = this.getLayerType();
    }

    /**
     * Adjusts clipping one level up so a child drawing outside its bounds is not cut off by its
     * parent. Turning clipping off always unclips the parent. Turning it on re-clips the parent
     * only when the parent counts as unclipped and no FlexContainer or FlexScrollContainer among
     * its children, this one included, still has clipping off. This way one sibling turning
     * clipping back on cannot cut off another sibling that still needs it.
     */
    private void updateClipChildren(ViewParent parent, boolean clip) {
        if(parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            if(!clip) {
                group.setClipChildren(clip);
            } else {
                boolean parentUnclipped;
                if(group instanceof FlexContainer) {
                    parentUnclipped = !((FlexContainer)group).clipToBounds;
                } else if(KonyMain.mSDKVersion > 17 && !group.getClipChildren()) {
                    parentUnclipped = true;
                } else {
                    parentUnclipped = false;
                }

                if(parentUnclipped) {
                    boolean childUnclipped = false;
                    // The scan stops at the first child that still needs to draw past its bounds.
                    for(int index = 0; index < group.getChildCount(); ++index) {
                        View child = group.getChildAt(index);
                        if(child instanceof FlexContainer) {
                            if(!((FlexContainer)child).clipToBounds) {
                                childUnclipped = true;
                                break;
                            }
                        } else if(child instanceof FlexScrollContainer && !((FlexScrollContainer)child).getClipChildren()) {
                            childUnclipped = true;
                            break;
                        }
                    }

                    if(!childUnclipped) {
                        group.setClipChildren(clip);
                    }
                }
            }
        }
    }

    /**
     * Scrolls toward the origin. The target is (0, 0), except in layout mode 3, where the axis not
     * being reset keeps its position. Example: in mode 3 with the scroll at (300, 500), axis 1
     * gives the target (0, 500) and axis 2 gives (300, 0); any other mode gives (0, 0).
     */
    void scrollToAxis(com.solvavo.api.ui.ScrollHostView container, int axis) {
        if(container != null && this.scrollContainer != null) {
            int scrollX = 0;
            int scrollY = 0;
            if(this.layoutMode == 3) {
                if(axis == 1) {
                    scrollY = container.getScrollY();
                } else if(axis == 2) {
                    scrollX = container.getScrollX();
                }
            }

            // Only the smooth path clears pendingScrollKind; an immediate scroll leaves the
            // request recorded.
            if(this.smoothScroll) {
                container.smoothScrollTo(scrollX, scrollY);
                this.pendingScrollKind = 0;
            } else {
                container.scrollTo(scrollX, scrollY);
            }
        }
    }

    /**
     * Scrolls so the child's top-left corner, in content coordinates, sits at the container
     * origin. animateScroll, set by scrollToChild, chooses between smooth and immediate scrolling;
     * smoothScroll alone does not make it smooth.
     */
    void scrollToView(com.solvavo.api.ui.ScrollHostView container, View view) {
        if(view != null) {
            int left = view.getLeft();
            int top = view.getTop();
            if(container != null && this.scrollContainer != null) {
                if(this.smoothScroll && this.animateScroll) {
                    container.smoothScrollTo(left, top);
                } else if(this.animateScroll) {
                    container.smoothScrollTo(left, top);
                } else {
                    container.scrollTo(left, top);
                }

                this.pendingScrollKind = 0;
            }

        }
    }

    /**
     * Returns {width, height} after measuring the view with its bounds values passed directly as
     * measure specs. A GONE view is not measured again, so its last measured size, possibly 0, is
     * returned.
     */
    public static int[] computeViewSize(View view, FlexLayoutParams params) {
        if(view.getVisibility() != 8) {
            view.measure(params.bounds.width, params.bounds.height);
        }

        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Scrolls to the far end of the content, using the first child's measured size as the end
     * position, and returns without scrolling when the visible edge already matches it. Modes 1
     * and 4 go to the right end with y 0, and mode 2 goes to the bottom with x 0. Mode 3 follows
     * the axis: 1 goes to the right end keeping y, 2 to the bottom keeping x, 3 to both ends, and
     * anything else to (0, 0). Other modes go to (0, 0).
     */
    void scrollToEdge(com.solvavo.api.ui.ScrollHostView container, int axis) {
        if(container != null && container.getChildCount() != 0 && this.scrollContainer != null) {
            int targetX = container.getChildAt(0).getMeasuredWidth();
            int targetY = container.getChildAt(0).getMeasuredHeight();
            // Example: content 1000 wide, container 400 wide and scrollX 600 give visibleRight
            // 1000, which equals targetX, so mode 1 returns early.
            int visibleRight = container.getScrollX() + container.getMeasuredWidth();
            int visibleBottom = container.getScrollY() + container.getMeasuredHeight();
            if(this.layoutMode != 1 && this.layoutMode != 4) {
                if(this.layoutMode == 2) {
                    if(visibleBottom == targetY) {
                        return;
                    }

                    targetX = 0;
                } else if(this.layoutMode == 3) {
                    if(axis == 1) {
                        if(visibleRight == targetX) {
                            return;
                        }

                        targetY = container.getScrollY();
                    } else if(axis == 2) {
                        if(visibleBottom == targetY) {
                            return;
                        }

                        targetX = container.getScrollX();
                    } else if(axis == 3) {
                        if(visibleRight == targetX && visibleBottom == targetY) {
                            return;
                        }
                    } else {
                        targetX = 0;
                        targetY = 0;
                    }
                } else {
                    targetX = 0;
                    targetY = 0;
                }
            } else {
                if(visibleRight == targetX) {
                    return;
                }

                targetY = 0;
            }

            if(this.smoothScroll) {
                container.smoothScrollTo(targetX, targetY);
                this.pendingScrollKind = 0;
            } else {
                container.scrollTo(targetX, targetY);
            }

        }
    }

    /**
     * In scroll mode this method only ever turns clipping off on this view, and it passes the clip
     * state on to a FlexScrollContainer parent. Otherwise the parent is updated first, then this
     * view's child and padding clipping follow the flag.
     */
    final void applyClipping(boolean clip) {
        if(this.useScrollContainer) {
            if(!clip) {
                this.setClipChildren(clip);
                this.setClipToPadding(clip);
            }

            ViewParent parent = this.getParent();
            if(parent instanceof FlexScrollContainer) {
                ((FlexScrollContainer)parent).updateClipState(clip);
            }
        } else {
            this.updateClipChildren(this.getParent(), clip);
            this.setClipChildren(clip);
            this.setClipToPadding(clip);
        }

    }

    /**
     * Registers a new LayoutPreDrawListener on each call. The constructor calls it, and so does
     * applyVisibility in scroll mode.
     */
    private void addPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(this));
    }

    /**
     * Works out this view's size when it is scroll content. When both content dimensions are set,
     * they are resolved against the parent's measured size. Otherwise the size is the extent of
     * the visible children: along a stacking direction the spans including margins are summed,
     * across it the furthest right or bottom edge is taken, and the result is never smaller than
     * the parent. The parent is cast and read without checks, so it must be a measured ViewGroup.
     */
    private void measureContent() {
        // 9221120237041090560L is the NaN bit pattern that marks an unset dimension
        if(this.layoutParams.contentWidth != 9221120237041090560L && this.layoutParams.contentHeight != 9221120237041090560L) {
            ViewGroup parent = (ViewGroup)this.getParent();
            int width = (int)FlexUnits.toPixels(this.layoutParams.contentWidth, this.referenceScale, parent.getMeasuredWidth());
            int height = (int)FlexUnits.toPixels(this.layoutParams.contentHeight, this.referenceScale, parent.getMeasuredHeight());
            this.setMeasuredDimension(width, height);
            if(this.stateListener != null) {
                this.stateListener.updateState(FlexStateKeys.WIDTH, width);
                this.stateListener.updateState(FlexStateKeys.HEIGHT, height);
            }
        } else {
            int contentHeight = 0;
            int contentWidth = 0;

            for(int index = 0; index < this.getChildCount(); ++index) {
                View child = this.getChildAt(index);
                FlexLayoutParams childParams = (FlexLayoutParams)child.getLayoutParams();
                // Children that are GONE or have no bounds add nothing.
                if(childParams != null && childParams.bounds != null && child.getVisibility() != 8) {
                    int right = childParams.bounds.x + childParams.bounds.width;
                    int bottom = childParams.bounds.y + childParams.bounds.height;
                    switch(this.layoutMode) {
                    case 1:
                        switch(this.wrapDirection) {
                        case 1:
                        case 3:
                            if(right > contentWidth) {
                                contentWidth = right;
                            }
                            break;
                        case 2: {
                            // Layout mode 1 with wrapDirection 2 sums widths. Example: three
                            // children 100 wide, each with left margin 10 and right margin 5, give
                            // 3 × 115 = 345.
                            int span = childParams.bounds.leftMargin + childParams.bounds.width;
                            int spanWithMargins = childParams.bounds.rightMargin + span;
                            if(spanWithMargins > 0) {
                                contentWidth += spanWithMargins;
                            }
                            break;
                        }
                        default:
                            break;
                        }

                        if(bottom > contentHeight) {
                            contentHeight = bottom;
                        }
                        break;
                    case 2:
                        switch(this.wrapDirection) {
                        case 1:
                        case 2:
                            if(bottom > contentHeight) {
                                contentHeight = bottom;
                            }
                            break;
                        case 3: {
                            int span = childParams.bounds.topMargin + childParams.bounds.height;
                            int spanWithMargins = childParams.bounds.bottomMargin + span;
                            // Only positive spans are added, so a negative margin larger than the
                            // child cannot shrink the total.
                            if(spanWithMargins > 0) {
                                contentHeight += spanWithMargins;
                            }
                            break;
                        }
                        default:
                            break;
                        }

                        if(right > contentWidth) {
                            contentWidth = right;
                        }
                        break;
                    // Modes 3 and 4 can grow on both axes: wrapDirection 1 takes the furthest edge
                    // on each axis, 2 sums widths and 3 sums heights.
                    case 3:
                    case 4:
                        switch(this.wrapDirection) {
                        case 1:
                            if(right > contentWidth) {
                                contentWidth = right;
                            }

                            if(bottom > contentHeight) {
                                contentHeight = bottom;
                            }
                            break;
                        case 2: {
                            int span = childParams.bounds.leftMargin + childParams.bounds.width;
                            int spanWithMargins = childParams.bounds.rightMargin + span;
                            if(spanWithMargins > 0) {
                                contentWidth += spanWithMargins;
                            }

                            if(bottom > contentHeight) {
                                contentHeight = bottom;
                            }
                            break;
                        }
                        case 3: {
                            if(right > contentWidth) {
                                contentWidth = right;
                            }

                            int span = childParams.bounds.topMargin + childParams.bounds.height;
                            int spanWithMargins = childParams.bounds.bottomMargin + span;
                            if(spanWithMargins > 0) {
                                contentHeight += spanWithMargins;
                            }
                            break;
                        }
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Example: content 345 wide inside a parent 400 wide measures 400, so the content
            // always covers the viewport.
            View parent = (View)this.getParent();
            if(contentWidth < parent.getMeasuredWidth()) {
                contentWidth = parent.getMeasuredWidth();
            }

            if(contentHeight < parent.getMeasuredHeight()) {
                contentHeight = parent.getMeasuredHeight();
            }

            this.setMeasuredDimension(contentWidth, contentHeight);
            if(this.stateListener != null) {
                this.stateListener.updateState(FlexStateKeys.WIDTH, contentWidth);
                this.stateListener.updateState(FlexStateKeys.HEIGHT, contentHeight);
            }
        }

    }

    /**
     * heightFixed enables ensureMinHeight and lets an exact height spec win under a BoxContainer
     * parent in onMeasure.
     */
    public final void markHeightFixed(boolean fixed) {
        this.heightFixed = true;
    }

    /**
     * Runs the child's layout handler, or this view's own handler when view is null. A non-null
     * view must carry FlexLayoutParams.
     */
    public final void layoutChild(View view) {
        if(view != null) {
            FlexLayoutParams childParams = (FlexLayoutParams)view.getLayoutParams();
            if(childParams.layoutHandler != null) {
                childParams.layoutHandler.doLayout();
            }
        } else if(this.layoutParams.layoutHandler != null) {
            this.layoutParams.layoutHandler.doLayout();
        }

    }

    /**
     * measureHeightByWidth and measureHeightByHeight change which size onMeasure resolves
     * flexHeight against. With wrapContentHeight, they also let the strategy measure the default
     * height.
     */
    public final void markMeasuredByWidth(boolean enabled) {
        this.measureHeightByWidth = true;
    }

    public final void markMeasuredByHeight(boolean enabled) {
        this.measureHeightByHeight = true;
    }

    /**
     * Only stores the wrap direction; it takes effect at the next measure.
     */
    @Override
    public final void setRowSpacing(int wrapDirection) {
        this.wrapDirection = wrapDirection;
    }

    /**
     * Keeps the scroll container's layout mode in step with this view's.
     */
    @Override
    public final void setColumnSpacing(int layoutMode) {
        this.layoutMode = layoutMode;
        if(this.scrollContainer != null) {
            this.scrollContainer.setLayoutMode(this.layoutMode);
        }

    }

    /**
     * Only affects a view whose params are LinearLayout params. The params are reassigned so that
     * a new layout is requested.
     */
    public final void setGravity(int gravity) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)params).gravity = gravity;
            this.setLayoutParams(params);
        }

    }

    /**
     * In scroll mode the scroll container is shown or hidden in place of this view. If the
     * container does not exist yet, the value is only stored, and getScrollView applies it when it
     * builds the container.
     */
    public final void applyVisibility(int visibility) {
        this.visibilityState = visibility;
        if(this.useScrollContainer) {
            if(this.scrollContainer != null) {
                this.scrollContainer.setVisibility(visibility);
                this.addPreDrawListener();
            }
        } else {
            super.setVisibility(visibility);
        }

    }

    @Override
    public final void animateScroll(long scrollX, long scrollY, boolean animate) {
        this.pendingScrollKind = 4;
        this.scrollXValue = scrollX;
        this.scrollYValue = scrollY;
        if(this.scrollContainer != null) {
            int x = (int)FlexUnits.toPixels(scrollX, this.referenceScale, this.scrollContainer.getMeasuredWidth());
            int y = (int)FlexUnits.toPixels(scrollY, this.referenceScale, this.scrollContainer.getMeasuredHeight());
            if(animate) {
                this.scrollContainer.smoothScrollTo(x, y);
            } else {
                this.scrollContainer.scrollTo(x, y);
            }
        }

    }

    /**
     * Detectors are grouped by key, and each new one gets the slot after the highest existing
     * slot, because SparseArray keeps its keys sorted. Example: slots 0, 1 and 2 with slot 1
     * removed leave 0 and 2, so the next detector takes slot 3. Adding the same detector twice
     * stores it twice.
     */
    public final void addGestureDetector(GestureDetector detector, int key) {
        SparseArray detectors;
        if(this.gestureDetectors.indexOfKey(key) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.gestureDetectors.get(key);
        }

        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.gestureDetectors.put(key, detectors);
    }

    /**
     * Uses the same slot scheme as addGestureDetector, for scale detectors.
     */
    public final void addScaleDetector(ScaleGestureDetector detector, int key) {
        SparseArray detectors;
        if(this.scaleDetectors.indexOfKey(key) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.scaleDetectors.get(key);
        }

        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.scaleDetectors.put(key, detectors);
    }

    @Override
    public final void addChild(View view, int index) {
        // An index past the end is clamped so the view is appended; a negative index is passed on
        // unchanged.
        super.addView(view, index > this.getChildCount()?this.getChildCount():index);
        this.childrenChanged = true;
    }

    @Override
    public final void addChildAt(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index > this.getChildCount()?this.getChildCount():index, params);
        this.childrenChanged = true;
    }

    @Override
    public final void addChildWithParams(View view, ViewGroup.LayoutParams params) {
        super.addView(view, params);
        this.childrenChanged = true;
        this.getChildCount();
    }

    /**
     * Records the request. With smooth scrolling, the scroll is deferred through the container's
     * message queue to a ViewInvalidateRunnable instead of running now. With no scroll container,
     * only the request is recorded.
     */
    public final void scrollToChild(View view, boolean animate) {
        this.pendingScrollKind = 3;
        this.pendingScrollView = view;
        this.animateScroll = animate;
        if(this.scrollContainer != null) {
            com.solvavo.api.ui.ScrollHostView container = this.scrollContainer;
            if(!this.smoothScroll) {
                this.scrollToView(container, view);
            } else {
                container.post(new ViewInvalidateRunnable(this, container, view));
            }
        }

    }

    @Override
    public final void setStyle(com.solvavo.api.ui.StateSink listener) {
        this.stateListener = listener;
    }

    public final void setLayoutCallback(ClickHandler callback) {
        this.layoutCallback = callback;
    }

    @Override
    public final void setTouchListener(FlexLayoutParams params) {
        // Each call gives the params a fresh MeasuredBounds, discarding any bounds the object
        // already carried.
        this.layoutParams = params;
        this.layoutParams.bounds = new MeasuredBounds();
    }

    @Override
    public final void setScrollListener(ScrollListener listener) {
        this.hostListener = listener;
    }

    public final void setTouchInterceptor(TouchListener listener) {
        this.touchInterceptor = listener;
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        this.backgroundProvider = provider;
    }

    /**
     * The size is given in dp and stored in pixels.
     */
    public final void setFadingEdgeSize(int size) {
        this.fadingEdgeLength = com.solvavo.api.ui.WidgetStyle.dpToPx(size);
        this.fadingEdgeLengthSet = true;
        if(this.scrollContainer != null) {
            this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
        }

    }

    /**
     * Records kind 1 and the axis, then scrolls toward the origin through scrollToAxis, either now
     * or, with smooth scrolling, from a posted InvalidateRunnable.
     */
    public final void scrollHorizontally(int axis) {
        this.pendingScrollKind = 1;
        this.pendingScrollValue = axis;
        if(this.scrollContainer != null) {
            com.solvavo.api.ui.ScrollHostView container = this.scrollContainer;
            if(!this.smoothScroll) {
                this.scrollToAxis(container, axis);
            } else {
                container.post(new InvalidateRunnable(this, container, axis));
            }
        }

    }

    /**
     * Records kind 2 and the axis, then scrolls to the content's far end through scrollToEdge,
     * either now or from a posted IndexedInvalidateRunnable.
     */
    public final void scrollVertically(int axis) {
        this.pendingScrollKind = 2;
        this.pendingScrollValue = axis;
        if(this.scrollContainer != null) {
            com.solvavo.api.ui.ScrollHostView container = this.scrollContainer;
            if(!this.smoothScroll) {
                this.scrollToEdge(container, axis);
            } else {
                container.post(new IndexedInvalidateRunnable(this, container, axis));
            }
        }

    }

    /**
     * Acts only once heightFixed is set. The requested height is first adjusted by the stored
     * margins, then applied as the minimum height, and as the LinearLayout height, only when the
     * current measured height is smaller, so this never shrinks the view.
     */
    public final void ensureMinHeight(int height) {
        if(this.heightFixed) {
            if(this.margins != null) {
                height = LayoutUtils.adjustForMargins(height, this.margins);
            }

            if(this.getMeasuredHeight() < height) {
                this.setMinimumHeight(height);
                if(this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
                    params.height = height;
                    this.setLayoutParams(params);
                }
            }
        }

    }

    /**
     * Removes the first slot holding this same detector object, and drops the key once its group
     * is empty so onInterceptTouchEvent stops iterating it.
     */
    public final void removeGestureDetector(GestureDetector detector, int key) {
        SparseArray detectors = (SparseArray)this.gestureDetectors.get(key);
        if(detectors != null) {
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if(detectors.size() == 0) {
                this.gestureDetectors.remove(key);
            }
        }

    }

    /**
     * values must hold at least four entries, in left, top, right, bottom order. In scroll mode
     * the margins go to the scroll container, since that is the view placed in the parent.
     * Otherwise they are set on this view's params, but only when those params support margins.
     * The array itself is kept for ensureMinHeight.
     */
    public final void setMarginValues(int[] values) {
        this.margins = values;
        int left = values[0];
        int top = values[1];
        int right = values[2];
        int bottom = values[3];
        if(this.useScrollContainer) {
            this.scrollLayoutParams.setMargins(left, top, right, bottom);
            if(this.scrollContainer != null) {
                this.scrollContainer.setLayoutParams(this.scrollLayoutParams);
            }
        } else {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if(params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)params).setMargins(left, top, right, bottom);
                this.setLayoutParams(params);
            }
        }

    }

    /**
     * clipToBounds is stored first because updateClipChildren reads it on this view while scanning
     * the parent's children.
     */
    public final void setClipEnabled(boolean clip) {
        this.clipToBounds = clip;
        this.applyClipping(this.clipToBounds);
    }

    public final void markHeightFromContent(boolean enabled) {
        this.heightFromContent = true;
    }

    public final void markWrapContentHeight(boolean enabled) {
        this.wrapContentHeight = true;
    }

    /**
     * Mirrors removeGestureDetector for scale detectors.
     */
    public final void removeScaleDetector(ScaleGestureDetector detector, int key) {
        SparseArray detectors = (SparseArray)this.scaleDetectors.get(key);
        if(detectors != null) {
            detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
            if(detectors.size() == 0) {
                this.scaleDetectors.remove(key);
            }
        }

    }

    /**
     * Uses the same left, top, right, bottom order as setMarginValues. The rectangle is only
     * pushed into padded backgrounds when updateBackground runs.
     */
    public final void setPaddingRect(int[] values) {
        this.paddingRect = new Rect();
        this.paddingRect.left = values[0];
        this.paddingRect.top = values[1];
        this.paddingRect.right = values[2];
        this.paddingRect.bottom = values[3];
    }

    /**
     * Mode 1 selects the software layer type, mode 2 the hardware type, and any other mode
     * restores the type captured at construction. setLayerType is called only when the type
     * actually changes.
     */
    public final void setLayerTypeMode(int mode) {
        int layerType = 1;
        int defaultType = this.defaultLayerType;
        if(mode != 1) {
            if(mode == 2) {
                layerType = 2;
            } else {
                layerType = defaultType;
            }
        }

        if(layerType != this.getLayerType()) {
            this.setLayerType(layerType, null);
        }
    }

    public final void setExplicitHeight(int height) {
        this.explicitHeight = height;
    }

    /**
     * Detaches the callbacks from both backgrounds but recycles only the normal one. Emptying the
     * scroll container also removes this view from it, and the container is then forgotten, so a
     * later getScrollView builds a new one.
     */
    public final void cleanup() {
        if(this.normalBackground != null) {
            this.normalBackground.setCallback(null);
            com.solvavo.api.ui.WidgetStyle.recycleDrawable(this.normalBackground);
        }

        if(this.focusedBackground != null) {
            this.focusedBackground.setCallback(null);
        }

        this.setBackgroundDrawable(null);
        this.normalBackground = null;
        this.focusedBackground = null;
        if(this.scrollContainer != null) {
            this.scrollContainer.removeAllViews();
        }

        this.pendingScrollView = null;
        this.scrollContainer = null;
        this.removeAllViews();
    }

    @Override
    public final void scrollToPosition(int x, int y) {
        if(this.scrollContainer != null) {
            this.scrollContainer.scrollTo(x, y);
        }

    }

    /**
     * Builds the focused background from the style and makes the view focusable so the focused
     * state can occur. Nothing shows until updateBackground combines this drawable with the normal
     * background.
     */
    public final void setFocusedDrawable(com.solvavo.api.ui.WidgetStyle source) {
        this.focusedDrawableSource = source;
        if(source != null) {
            this.focusedBackground = source.createBackgroundDrawable();
            if(this.focusedBackground instanceof PaddedDrawable) {
                ((PaddedDrawable)this.focusedBackground).setPaddingEnabled(true);
            }

            this.setFocusable(true);
        } else {
            this.focusedBackground = null;
        }

    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        if(this.clipToBounds && !this.useScrollContainer) {
            Drawable background = this.getBackground();
            if(background instanceof StateListDrawable) {
                background = background.getCurrent();
            }

            if(background instanceof PaddedDrawable) {
                Path path = ((PaddedDrawable)background).getPath();

                try {
                    canvas.clipPath(path);
                } catch (Exception e) {
                    MeasuredBounds bounds = this.layoutParams.bounds;
                    canvas.clipRect(new Rect(0, 0, bounds.width, bounds.height));
                }
            } else {
                // Clipping uses layoutParams.bounds, so setTouchListener(FlexLayoutParams) must have run before
                // the first draw.
                MeasuredBounds bounds = this.layoutParams.bounds;
                canvas.clipRect(new Rect(0, 0, bounds.width, bounds.height));
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // A disabled container reports key events as handled without passing them on to its
        // children.
        return this.isEnabled()?super.dispatchKeyEvent(event):true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Touches on a disabled container are consumed here too, so neither the children nor the
        // detectors in onInterceptTouchEvent see them.
        return this.isEnabled()?super.dispatchTouchEvent(event):true;
    }

    @Override
    public final void addChildView(View view) {
        super.addView(view);
        this.childrenChanged = true;
    }

    /**
     * The values are stored so getScrollView can apply them to a scroll container built later. The
     * target is the scroll container in scroll mode and this view otherwise; in scroll mode with
     * no container yet, nothing is applied. From API 16 a description marks the target important
     * for accessibility (1). A null description marks it not important (2), or also hides its
     * descendants (4) when important is true. Below API 16, focusability stands in for importance,
     * and a null description becomes an empty string.
     */
    public final void applyContentDescription(String description, boolean important) {
        this.contentDescription = description;
        this.descriptionImportant = important;
        // setContentDescription exists from API 4.
        if(KonyMain.mSDKVersion > 3) {
            if(description != null) {
                if(this.useScrollContainer) {
                    if(this.scrollContainer != null) {
                        this.scrollContainer.setContentDescription(description);
                    }
                } else {
                    this.setContentDescription(description);
                }

                if(KonyMain.mSDKVersion >= 16) {
                    if(this.useScrollContainer) {
                        if(this.scrollContainer != null) {
                            this.scrollContainer.setImportantForAccessibility(1);
                        }
                    } else {
                        this.setImportantForAccessibility(1);
                    }
                }

                if(KonyMain.mSDKVersion < 16) {
                    if(this.useScrollContainer) {
                        if(this.scrollContainer != null) {
                            this.scrollContainer.setFocusable(true);
                        }
                    } else {
                        this.setFocusable(true);
                    }
                }
            } else if(KonyMain.mSDKVersion >= 16) {
                if(this.useScrollContainer) {
                    if(this.scrollContainer != null) {
                        this.scrollContainer.setImportantForAccessibility(2);
                        if(this.descriptionImportant) {
                            this.scrollContainer.setImportantForAccessibility(4);
                        }
                    }
                } else {
                    this.setImportantForAccessibility(2);
                    if(this.descriptionImportant) {
                        this.setImportantForAccessibility(4);
                    }
                }

                if(KonyMain.mSDKVersion < 16) {
                    if(this.useScrollContainer) {
                        if(this.scrollContainer != null) {
                            this.scrollContainer.setFocusable(false);
                        }
                    } else {
                        this.setFocusable(false);
                    }
                }
            } else {
                if(this.useScrollContainer) {
                    if(this.scrollContainer != null) {
                        this.scrollContainer.setContentDescription("");
                    }
                } else {
                    this.setContentDescription("");
                }

                if(KonyMain.mSDKVersion < 16) {
                    if(this.useScrollContainer) {
                        if(this.scrollContainer != null) {
                            this.scrollContainer.setFocusable(false);
                        }
                    } else {
                        this.setFocusable(false);
                    }
                }
            }
        }

    }

    @Override
    public final ViewGroup getContentView() {
        return this;
    }

    /**
     * Goes through scrollHorizontally with axis 2. In layout mode 3 this keeps scrollX and sets y
     * to 0; in every other mode it scrolls to (0, 0).
     */
    @Override
    public final void scrollToTop() {
        this.scrollHorizontally(2);
    }

    /**
     * Goes through scrollVertically with axis 2. In mode 3 this scrolls to the bottom keeping
     * scrollX, in mode 2 to the bottom, and in modes 1 and 4 to the right end.
     */
    @Override
    public final void scrollToBottom() {
        this.scrollVertically(2);
    }

    /**
     * Builds the scroll container on the first call, copies every stored setting onto it, then
     * adds this view as its child; later calls return the same container. The container is created
     * with the activity context, not this view's context.
     */
    @Override
    public final ViewGroup getScrollView() {
        if(this.scrollContainer != null) {
            return this.scrollContainer;
        } else {
            this.scrollContainer = new FlexScrollContainer(this, KonyMain.getActivityContext());
            this.scrollContainer.setId(333);
            this.scrollContainer.setScrollContainer(true);
            this.scrollContainer.setVisibility(this.visibilityState);
            // scrollContainer is already assigned at this point, so in scroll mode the stored
            // description reaches the container.
            if(this.contentDescription != null) {
                this.applyContentDescription(this.contentDescription, this.descriptionImportant);
            }

            if(KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
                this.scrollContainer.setImportantForAccessibility(2);
                if(this.descriptionImportant) {
                    this.scrollContainer.setImportantForAccessibility(4);
                }
            }

            // Turning off the vertical flag turns off both scroll bars and overrides an enabled
            // horizontal flag: horizontal true with vertical false leaves no bars.
            if(this.horizontalScrollEnabled) {
                this.scrollContainer.setHorizontalScrollBarEnabled(true);
            }

            if(this.verticalScrollEnabled) {
                this.scrollContainer.setVerticalScrollBarEnabled(true);
            } else {
                this.scrollContainer.setHorizontalScrollBarEnabled(false);
                this.scrollContainer.setVerticalScrollBarEnabled(false);
            }

            if(this.fadingEdgeEnabled) {
                this.scrollContainer.setVerticalFadingEdgeEnabled(true);
                this.scrollContainer.setHorizontalFadingEdgeEnabled(true);
            } else {
                this.scrollContainer.setVerticalFadingEdgeEnabled(false);
                this.scrollContainer.setHorizontalFadingEdgeEnabled(false);
            }

            if(this.fadingEdgeLengthSet) {
                this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
            }

            // updateBackground runs once the container exists, so in scroll mode the background
            // lands on the container.
            this.updateBackground();
            this.scrollContainer.setBounces(this.scrollBarsFlag);
            this.scrollContainer.setLayoutMode(this.layoutMode);
            this.scrollContainer.setLayoutParams(this.scrollLayoutParams);
            this.scrollContainer.addView(this);
            return this.scrollContainer;
        }
    }

    /**
     * Applies the background once; refreshBackground clears the flag to force another pass.
     */
    public final void ensureBackgroundApplied() {
        if(!this.backgroundApplied) {
            this.updateBackground();
            this.backgroundApplied = true;
        }

    }

    public final View getScrollableView() {
        // In scroll mode this builds the scroll container on first use.
        return this.useScrollContainer?this.getScrollView():this;
    }

    /**
     * Rebuilds both drawables from their stored styles, so new drawable objects replace the old
     * ones, then installs them.
     */
    public final void reapplyDrawables() {
        this.setNormalDrawable(this.normalDrawableSource);
        this.setFocusedDrawable(this.focusedDrawableSource);
        this.updateBackground();
    }

    /**
     * Changes the reference used by every later pixel conversion; getLayoutKey returns it.
     */
    @Override
    public final void setDuration(long scale) {
        this.referenceScale = scale;
    }

    @Override
    public final void removeChildView(View view) {
        super.removeView(view);
        this.childrenChanged = true;
    }

    /**
     * Reads the configured default width, the same value onMeasure uses when flexWidth is unset.
     */
    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("FlexContainerWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return ConfigReader.getLong("FlexContainerHeight");
    }

    /**
     * A drawable from backgroundProvider takes precedence and makes the view clickable. Otherwise
     * padding is pushed into the padded backgrounds, and a state list is built when a focused
     * background exists: focused, then pressed and enabled, show the focused drawable, and any
     * other enabled state shows the normal one. StateListDrawable uses the first entry that
     * matches, so this order decides which drawable wins. In scroll mode with a container, the
     * result goes on the container and this view's own background is cleared.
     */
    public final void updateBackground() {
        Drawable drawable;
        if(this.backgroundProvider != null) {
            drawable = this.backgroundProvider.buildDrawable();
        } else {
            drawable = null;
        }

        if(drawable != null) {
            this.setBackgroundDrawable(drawable);
            this.setClickable(true);
        } else {
            if(this.paddingRect != null && this.focusedBackground instanceof PaddedDrawable) {
                ((PaddedDrawable)this.focusedBackground).applyPadding(this.paddingRect);
            }

            if(this.paddingRect != null && this.normalBackground instanceof PaddedDrawable) {
                ((PaddedDrawable)this.normalBackground).applyPadding(this.paddingRect);
            }

            if(this.focusedBackground != null) {
                this.stateDrawable = new StateListDrawable();
                this.stateDrawable.addState(FOCUSED_STATE_SET, this.focusedBackground);
                this.stateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.focusedBackground);
                this.stateDrawable.addState(ENABLED_STATE_SET, this.normalBackground);
                if(this.useScrollContainer && this.scrollContainer != null) {
                    this.scrollContainer.setBackgroundDrawable(this.stateDrawable);
                    this.setBackgroundDrawable(null);
                } else {
                    this.setBackgroundDrawable(this.stateDrawable);
                }
            } else if(this.useScrollContainer && this.scrollContainer != null) {
                this.scrollContainer.setBackgroundDrawable(this.normalBackground);
                this.setBackgroundDrawable(null);
            } else {
                this.setBackgroundDrawable(this.normalBackground);
            }

        }
    }

    public final void refreshBackground() {
        this.backgroundApplied = false;
        this.ensureBackgroundApplied();
    }

    @Override
    public final View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public final int getChildCount() {
        return super.getChildCount();
    }

    /**
     * Maps a drawing position to a child index by walking the z-index groups in ascending key
     * order, each group in child order. Example: child 0 at z 1, child 1 at z 5 and child 2 at z 1
     * give group 1 = [0, 2] and group 5 = [1], so positions 0, 1 and 2 draw children 0, 2 and 1. A
     * position beyond the map's entries returns 0.
     */
    @Override
    protected final int getChildDrawingOrder(int childCount, int drawingPosition) {
        int order = 0;
        if(this.childOrderMap != null && this.childOrderMap.size() > 0) {
            int position = 0;
            for(int index = 0; index < this.childOrderMap.size(); ++index) {
                int key = this.childOrderMap.keyAt(index);
                SparseIntArray group = (SparseIntArray)this.childOrderMap.get(key);
                if(group != null) {
                    for(int entry = 0; entry < group.size(); ++entry) {
                        if(drawingPosition == position) {
                            return group.get(entry);
                        }

                        ++position;
                    }
                }
            }
        } else {
            // With no map built yet, the default order is kept.
            order = super.getChildDrawingOrder(childCount, drawingPosition);
        }

        return order;
    }

    /**
     * Like setFocusedDrawable, this only builds the drawable; updateBackground installs it.
     */
    public final void setNormalDrawable(com.solvavo.api.ui.WidgetStyle source) {
        this.normalDrawableSource = source;
        if(source != null) {
            this.normalBackground = source.createBackgroundDrawable();
            if(this.normalBackground instanceof PaddedDrawable) {
                ((PaddedDrawable)this.normalBackground).setPaddingEnabled(true);
            }
        } else {
            this.normalBackground = null;
        }

    }

    public final int getWrapDirection() {
        return this.wrapDirection;
    }

    @Override
    public final boolean isWrapContent() {
        return this.wrapContentHeight;
    }

    /**
     * Before the first measure this view's measured width is 0, so the width from its
     * FlexLayoutParams bounds is reported instead. In scroll mode the scroll container's width is
     * used.
     */
    @Override
    public final int getContentWidth() {
        return this.useScrollContainer && this.scrollContainer != null?this.scrollContainer.getMeasuredWidth():(this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0?((FlexLayoutParams)this.getLayoutParams()).bounds.width:this.getMeasuredWidth());
    }

    /**
     * Unlike getContentWidth, there is no fallback to the bounds here.
     */
    @Override
    public final int getContentHeight() {
        return this.useScrollContainer && this.scrollContainer != null?this.scrollContainer.getMeasuredHeight():this.getMeasuredHeight();
    }

    @Override
    public final long getLayoutKey() {
        return this.referenceScale;
    }

    public final boolean isClipToBounds() {
        return this.clipToBounds;
    }

    public final FlexLayoutParams getLayoutInfo() {
        return this.layoutParams;
    }

    /**
     * Lets the touch interceptor and every registered detector observe each event, but returns
     * only the default interception result, so observing never takes events away from children.
     * Scroll content skips all of this.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(event);
        int gestureCount = this.gestureDetectors.size();
        int scaleCount = this.scaleDetectors.size();
        if(!this.useScrollContainer && this.touchInterceptor != null) {
            this.touchInterceptor.handleTouch(event);
        }

        if(!this.useScrollContainer && (gestureCount > 0 || scaleCount > 0)) {
            for(int index = 0; index < gestureCount; ++index) {
                SparseArray detectors = (SparseArray)this.gestureDetectors.valueAt(index);
                for(int position = 0; position < detectors.size(); ++position) {
                    ((GestureDetector)detectors.valueAt(position)).onTouchEvent(event);
                }
            }

            for(int index = 0; index < scaleCount; ++index) {
                SparseArray detectors = (SparseArray)this.scaleDetectors.valueAt(index);
                for(int position = 0; position < detectors.size(); ++position) {
                    ((ScaleGestureDetector)detectors.valueAt(position)).onTouchEvent(event);
                }
            }
        }

        return intercepted;
    }

    /**
     * Places every non-GONE child at the rectangle the layout strategy stored in its bounds during
     * onMeasure, so a measure must come before layout. Pivots are set from the anchor fractions,
     * since pivots exist from API 11. Then the layout callback runs and firstLayoutPending is
     * cleared.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.getChildAt(index);
            if(child.getVisibility() != 8) {
                FlexLayoutParams childParams = (FlexLayoutParams)child.getLayoutParams();
                child.layout(childParams.bounds.x, childParams.bounds.y, childParams.bounds.x + childParams.bounds.width, childParams.bounds.y + childParams.bounds.height);
                if(KonyMain.mSDKVersion >= 11) {
                    ViewUtils.setPivotFraction(child, childParams.anchorX, childParams.anchorY);
                }
            }
        }

        if(this.layoutCallback != null) {
            this.layoutCallback.onLayoutComplete();
        }

        this.firstLayoutPending = false;
    }

    /**
     * Resolves its own size only when this is not scroll content. Under a FlexContainer parent,
     * width and height come from flexWidth and flexHeight against the given sizes, unless a spec
     * is exact. Under any other parent, the height comes from the first matching case,
     * BoxContainer rules may override both sizes, and the result is written to bounds before this
     * view's layout handler runs. Afterwards the drawing order is rebuilt if needed, the strategy
     * lays out the children, and scroll content takes its size from measureContent.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!this.useScrollContainer) {
            ViewGroup parent = (ViewGroup)this.getParent();
            if(parent != null) {
                parent.getParent();
            }

            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int height = 0;
            int width;
            if(parent instanceof FlexContainer) {
                // 1073741824 is MeasureSpec.EXACTLY; an exact size is taken as it is.
                if(widthMode != 1073741824) {
                    width = (int)FlexUnits.toPixels(this.layoutParams.flexWidth, this.referenceScale, widthSize);
                } else {
                    width = widthSize;
                }

                if(heightMode != 1073741824) {
                    heightSize = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, heightSize);
                }
            } else {
                // An unset flexWidth falls back to the configured default container width.
                if(this.layoutParams.flexWidth == 9221120237041090560L) {
                    width = (int)FlexUnits.toPixels(ConfigReader.getLong("FlexContainerWidth"), this.referenceScale, widthSize);
                } else {
                    width = (int)FlexUnits.toPixels(this.layoutParams.flexWidth, this.referenceScale, widthSize);
                }

                if(this.layoutParams.flexHeight == 9221120237041090560L) {
                    // The default height is resolved against the width size, not the height size.
                    height = (int)FlexUnits.toPixels(ConfigReader.getLong("FlexContainerHeight"), this.referenceScale, widthSize);
                    // The provisional size is set first so getMeasuredWidth and getMeasuredHeight
                    // report it while the strategy measures the content height.
                    if(this.wrapContentHeight && (this.heightFromContent || this.measureHeightByWidth || this.measureHeightByHeight)) {
                        this.setMeasuredDimension(width, height);
                        height = LayoutStrategy.createStrategy(this.wrapDirection).measureContentHeight(this, height);
                    }
                } else if(this.explicitHeight != -1) {
                    // An explicit height becomes the base that flexHeight is resolved against.
                    height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, this.explicitHeight);
                } else if(this.heightFromContent) {
                    if(this.layoutParams.flexHeight != 9221120237041090560L) {
                        long unit = FlexUnits.unitOf(this.layoutParams.flexHeight);
                        // Outside the listed unit and scale values, the height resolves against
                        // explicitHeight; otherwise the configured template height is used with a
                        // base of 0.
                        if(unit != 536870912L && (unit != 0L || this.referenceScale != 536870912L)) {
                            height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, this.explicitHeight);
                        } else {
                            height = (int)FlexUnits.toPixels(ConfigReader.getLong("SegUITemplateHeight"), this.referenceScale, 0);
                        }
                    }
                } else if(!this.measureHeightByWidth && !this.measureHeightByHeight) {
                    // With neither measure flag set, the height resolves against the width size;
                    // with either flag set, against the height size.
                    height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, widthSize);
                } else {
                    height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, heightSize);
                }

                if(parent instanceof com.solvavo.api.ui.BoxContainer) {
                    if(((com.solvavo.api.ui.BoxContainer)parent).isPercentageStrict()) {
                        // Percentage-strict boxes resolve against the width divided by this view's
                        // weight. Example: a width size of 900 and weight 3 give a base of 300. A
                        // weight of 0 yields infinity, which the int cast turns into
                        // Integer.MAX_VALUE. The params must be LinearLayout params.
                        int weightedBase = (int)(widthSize / ((LinearLayout.LayoutParams)this.getLayoutParams()).weight);
                        if(this.layoutParams.flexWidth != 9221120237041090560L) {
                            width = (int)FlexUnits.toPixels(this.layoutParams.flexWidth, this.referenceScale, weightedBase);
                        }

                        if(this.layoutParams.flexHeight != 9221120237041090560L) {
                            height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, weightedBase);
                        }
                    } else {
                        // Otherwise the parent's measured width is the base for both dimensions.
                        int parentWidth = parent.getMeasuredWidth();
                        if(this.layoutParams.flexWidth == 9221120237041090560L) {
                            width = (int)FlexUnits.toPixels(ConfigReader.getLong("FlexContainerWidth"), this.referenceScale, parentWidth);
                        } else {
                            width = (int)FlexUnits.toPixels(this.layoutParams.flexWidth, this.referenceScale, parentWidth);
                        }

                        if(this.layoutParams.flexHeight == 9221120237041090560L) {
                            height = (int)FlexUnits.toPixels(ConfigReader.getLong("FlexContainerHeight"), this.referenceScale, parentWidth);
                        } else {
                            height = (int)FlexUnits.toPixels(this.layoutParams.flexHeight, this.referenceScale, parentWidth);
                        }
                    }

                    // The full width size is taken when forceFullWidth is set or the box reports
                    // orientation 1.
                    if(this.forceFullWidth || ((com.solvavo.api.ui.BoxContainer)parent).getOrientation() == 1) {
                        width = widthSize;
                    }

                    // With heightFixed set, an exact height spec wins.
                    if(this.heightFixed && heightMode == 1073741824) {
                        height = heightSize;
                    }
                } else if(this.explicitHeight == -1 && !this.heightFromContent && heightMode == 1073741824) {
                    height = heightSize;
                }

                // The bounds hold this view's position and size for its own layout handler, which
                // runs next.
                this.layoutParams.bounds.x = this.getLeft();
                this.layoutParams.bounds.y = this.getTop();
                this.layoutParams.bounds.height = height;
                this.layoutParams.bounds.width = width;
                this.layoutChild(null);
                heightSize = height;
            }

            this.setMeasuredDimension(width, heightSize);
            if(KonyMain.mSDKVersion >= 11) {
                ViewUtils.setPivotFraction(this, this.layoutParams.anchorX, this.layoutParams.anchorY);
            }
        }

        // The order map is rebuilt only after children were added or removed, so a changed zIndex
        // on an existing child takes effect only at that point.
        if(this.childOrderMap != null && this.childrenChanged) {
            this.childOrderMap.clear();
            this.childrenChanged = false;
        }

        if(this.childOrderMap != null && this.childOrderMap.size() == 0) {
            for(int index = 0; index < this.getChildCount(); ++index) {
                FlexLayoutParams childParams = (FlexLayoutParams)this.getChildAt(index).getLayoutParams();
                // Z-indices of 1 or less share group 1, so those children draw first, in child
                // order, before any higher group.
                if(childParams.zIndex > 1) {
                    SparseIntArray group = (SparseIntArray)this.childOrderMap.get(childParams.zIndex);
                    if(group == null) {
                        group = new SparseIntArray();
                    }

                    group.append(group.size(), index);
                    this.childOrderMap.put(childParams.zIndex, group);
                } else {
                    SparseIntArray group = (SparseIntArray)this.childOrderMap.get(1);
                    if(group == null) {
                        group = new SparseIntArray();
                    }

                    group.append(group.size(), index);
                    this.childOrderMap.put(1, group);
                }
            }
        }

        // The strategy chosen by wrapDirection sets each child's bounds, which onLayout then
        // applies.
        LayoutStrategy.createStrategy(this.wrapDirection).layoutChildren(this);
        if(this.useScrollContainer) {
            // Scroll content replaces any earlier size with its content extent.
            this.measureContent();
        }
    }

    /**
     * From API 24, a view that is not attached holds posted runnables until it is attached. Here
     * they go instead to a new Handler on the calling thread's Looper, so they run without
     * waiting. Each such call replaces the previous Handler.
     */
    @Override
    public final boolean post(Runnable runnable) {
        boolean posted;
        if(Build.VERSION.SDK_INT >= 24 && runnable != null && !this.isAttachedToWindow()) {
            this.handler = new Handler();
            posted = this.handler.post(runnable);
        } else {
            posted = super.post(runnable);
        }

        return posted;
    }

    @Override
    public final void setSelectedState(boolean enabled) {
        // Acts only on a change, so repeated disables do not overwrite the saved mode. Disabling
        // switches to mode 4, and re-enabling restores the mode saved at that time, replacing any
        // mode set by setColumnSpacing in between.
        if(this.enabledFlag != enabled) {
            this.enabledFlag = enabled;
            if(!this.enabledFlag) {
                this.savedLayoutMode = this.layoutMode;
                this.layoutMode = 4;
                if(this.scrollContainer != null) {
                    this.scrollContainer.setLayoutMode(this.layoutMode);
                }
            } else {
                this.layoutMode = this.savedLayoutMode;
                if(this.scrollContainer != null) {
                    this.scrollContainer.setLayoutMode(this.layoutMode);
                }
            }
        }

    }

    /**
     * Stores the horizontal scroll bar flag and applies it to an existing container; getScrollView
     * applies it to a new one.
     */
    @Override
    public final void setPressedState(boolean enabled) {
        this.horizontalScrollEnabled = enabled;
        if(this.scrollContainer != null) {
            this.scrollContainer.setHorizontalScrollBarEnabled(this.horizontalScrollEnabled);
        }

    }

    @Override
    public final void setOrientation(int orientation) {
    }

    /**
     * Acts only when this view's own params are LinearLayout params. In scroll mode, width 0 and
     * the weight go into scrollLayoutParams, which getScrollView gives the scroll container.
     * Otherwise they go on this view's params, with width 0 so the weight decides the width.
     */
    public final void setWeight(float weight) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params instanceof LinearLayout.LayoutParams) {
            if(this.useScrollContainer) {
                this.scrollLayoutParams.width = 0;
                this.scrollLayoutParams.weight = weight;
            } else {
                params.width = 0;
                ((LinearLayout.LayoutParams)params).weight = weight;
                this.setLayoutParams(params);
            }
        }

    }

    /**
     * Works like setPressedState for the vertical bar; false also turns off horizontal bars on a
     * scroll container built later.
     */
    @Override
    public final void setHoverState(boolean enabled) {
        this.verticalScrollEnabled = enabled;
        if(this.scrollContainer != null) {
            this.scrollContainer.setVerticalScrollBarEnabled(this.verticalScrollEnabled);
        }

    }

    /**
     * Stores the flag passed to the scroll container's setBounces, both now and when getScrollView
     * builds the container.
     */
    @Override
    public final void setDirty(boolean enabled) {
        this.scrollBarsFlag = enabled;
        if(this.scrollContainer != null) {
            this.scrollContainer.setBounces(this.scrollBarsFlag);
        }

    }

    /**
     * Only stores the flag and does not move this view into or out of a scroll container. Later
     * calls read it, but settings applied before the change already went to the other target.
     */
    @Override
    public final void setLocked(boolean enabled) {
        this.useScrollContainer = enabled;
    }

    /**
     * Sets fading edges on both axes of an existing container; getScrollView applies the stored
     * flag to a new one.
     */
    @Override
    public final void setAnimated(boolean enabled) {
        this.fadingEdgeEnabled = enabled;
        if(this.scrollContainer != null) {
            this.scrollContainer.setHorizontalFadingEdgeEnabled(enabled);
            this.scrollContainer.setVerticalFadingEdgeEnabled(enabled);
        }

    }

    /**
     * forceFullWidth makes onMeasure take the full width size under a BoxContainer parent.
     */
    public final void markFillWidth(boolean enabled) {
        this.forceFullWidth = true;
    }
}
