/*
 * Five-row scrolling wheel that displays views from an ItemAdapter and reports a selected item to
 * an OnItemSelectListener. Touch input flows from onTouchEvent through the GestureDetector and
 * handleDrag into scrollBy, which shifts the children, adds one view at the leading edge and
 * detaches the view leaving the opposite edge for reuse, tracking the partial movement in
 * scrollOffset and the visible range in firstIndex and lastIndex. On release, settleScroll or an
 * edge bounce starts the Scroller and posts a message to the handler, and updateSelection derives
 * selectedIndex from firstIndex. onMeasure has to run before layout, because it records the
 * measure specs and itemHeight that layoutChildren, the focus band and the divider lines depend
 * on, and touch input is ignored until setAdapter has been called.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import app.animation.FlexContainer;
import app.animation.FlexLayoutParams;

import com.solvavo.android.KonyMain;

/**
 * Wheel picker that shows five items at a time. In mode 1985 the wheel stops
 * at both ends of the list, otherwise it wraps around.
 */
public class WheelPickerView extends ViewGroup {

    /**
     * Receives every touch event except a down that arrives during an animation; when it reports
     * the event as consumed, onTouchEvent skips its own drag or release handling. Long press is
     * switched off in the constructor.
     */
    private GestureDetector      gestureDetector;
    /**
     * Resolved once at class load through the activity context, so that context must exist before
     * WheelPickerView is first used. Both are layer ids inside the LayerDrawable background.
     */
    private static final int     backgroundLayerId               = KonyMain
                                                                     .getActContext()
                                                                     .getResources()
                                                                     .getIdentifier(
                                                                             "wheelBkgnd",
                                                                             "id",
                                                                             KonyMain
                                                                                     .getActContext()
                                                                                     .getPackageName());
    private static final int     focusLayerId                    = KonyMain
                                                                     .getActContext()
                                                                     .getResources()
                                                                     .getIdentifier(
                                                                             "wheelFocusDrawable",
                                                                             "id",
                                                                             KonyMain
                                                                                     .getActContext()
                                                                                     .getPackageName());
    /**
     * Children are cast to TextView in several places, so every view this adapter returns has to
     * be a TextView.
     */
    ItemAdapter                  adapter;
    /**
     * Started by settleScroll and by the edge bounce in onTouchEvent.
     */
    Scroller                     scroller;
    Handler                      handler;
    OnItemSelectListener         listener;
    TextStyle                    style;

    /**
     * Copied from the adapter in setAdapter and used as a modulus when indices wrap, so it must be
     * non-zero before any scroll or setSelectedIndex call.
     */
    int                          itemCount;
    /**
     * Adapter index of child 0; together with lastIndex it wraps modulo itemCount, so firstIndex
     * can be greater than lastIndex.
     */
    int                          firstIndex;
    private int                  lastIndex;
    /**
     * Set only by updateSelection; onTouchEvent passes it to the adapter when notifying the
     * listener.
     */
    int                          selectedIndex;
    /** 0 while scrolling up, 1 while scrolling down, -1 when idle */
    int                          scrollDirection                 = -1;
    /**
     * Pixels the children have moved past the last row boundary, kept below itemHeight by
     * scrollBy; at an edge it instead holds the overscroll distance, capped at maxOffset.
     */
    protected int                scrollOffset;
    /**
     * Set in onMeasure to two rows, this caps how far handleDrag lets the wheel be pulled past an
     * edge.
     */
    int                          maxOffset;
    /**
     * settleScroll sets 1037 or 1038 depending on the direction and on whether it mirrored the
     * offset; -1 until the first settle.
     */
    int                          settleState                     = -1;
    /**
     * Set to true when a settle or an edge bounce starts; while true, handleDrag ignores drags and
     * a touch down only sets suppressClick.
     */
    boolean                      animating;
    boolean                      suppressClick;
    /**
     * Set by scrollBy in mode 1985 when a scroll would pass the last item (atTopEdge) or the first
     * item (atBottomEdge), and cleared by the next scroll that is allowed in that direction; while
     * either is set, handleDrag moves the children without recycling any view.
     */
    boolean                      atTopEdge, atBottomEdge;
    int                          mode                            = 1985;
    /**
     * -1 means no selected colour; any other value is applied to child 2 whenever the selection is
     * updated or the style changes.
     */
    int                          selectedTextColor               = -1;
    /**
     * Reset to true on every touch down; the listener is only notified while it is true.
     */
    boolean                      clickEnabled                    = true;

    /** The paint to draw the horizontal divider. */
    private Paint                mPaint;

    /**
     * The touch slop value, used to control whether a swipe moves the wheel or
     * scrolls view
     */
    private int                  touchSlop;
    /** Are we scrolling horizontally or vertically? */
    boolean                      verticalDrag;

    /** The y position of the last touch event, used while dragging */
    private float                lastTouchY;

    /** We need to remember these to force the children to layout */
    private int                  widthSpec, heightSpec;

    /**
     * Height of one row. onMeasure takes it from child 0, except on SDK 11 to 13, where
     * measureDefaultHeight measures a sample TextView instead; the wheel is always five rows tall.
     */
    private int                  itemHeight;

    /**
     * Last view that scrollBy detached; it is handed to the adapter as the view to reuse and
     * reattached. While null, a fresh view is added instead.
     */
    private View                 recycledView;
    /**
     * True when the next scroll step must bring in a new view at the leading edge. It starts true,
     * becomes false once that view is added, and becomes true again when the row leaving at the
     * other edge is detached, so the wheel holds five or six children.
     */
    private boolean              recycleReady                    = true;
    /**
     * Index of the layer that applyLayerInsets confines to the middle row: 1 for wheel type 2000
     * and 2 for 2001.
     */
    private int                  layerIndex;
    private int                  backgroundResId;

    /** Type of wheel */
    private int                  wheelType                       = 2000;

    /**
     * Position of the last touch down; later events compare against it to decide whether the
     * gesture is a vertical drag.
     */
    private int                  downX, downY;

    /** Gesture listener */
    private ListGestureListener  gestureListener                 = new ListGestureListener(
                                                                         this);

    /**
     * Only set when onMeasure sizes the wheel to its longest item.
     */
    private View                 widestView;

    // Type of the last accessibility event sent by a child.
    private int                  accessibilityEventType          = -1;

    public WheelPickerView(Context context, int mode, int wheelType) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        // Created before setWheelType, so the background and handler both exist before any measure
        // or touch.
        this.handler = new WheelScrollHandler(this);
        this.mode = mode;
        // setImportantForAccessibility exists only from API level 16 onward.
        if (KonyMain.mSDKVersion >= 16) {
            // Explicitly set this view as important for accessibility.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        // Sets the background drawable that setWheelDrawables and onMeasure later cast to
        // LayerDrawable.
        this.setWheelType(wheelType);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Scroll the list by the given amount. Recycle views if scrolled out of
     * view, load new views if entering view.
     * 
     * @param offset
     *            distance and direction to offset by
     */
    final void scrollBy(int offset) {
        // A zero offset returns before any flag or index changes.
        if (offset == 0) {
            return;
        }
        // A negative offset moves the children up, so new items enter at the bottom.
        if (offset < 0) {
            // Exactly five children means no extra row is attached; in mode 1985, with the last
            // item already at the bottom, the scroll is refused and atTopEdge hands further drags
            // to the edge handling in handleDrag.
            if ((mode == 1985 && ((lastIndex == itemCount - 1) && getChildCount() == 5))) {
                scrollOffset = 0; // we're at the end of the list
                atTopEdge = true;
                return;
            }
            
            atTopEdge = false;
            scrollDirection = 0;
            // if current view was just recycled, load a new view
            if (recycleReady) {
                recycleReady = false;
                // Wraps past the end: with itemCount 12, lastIndex 11 becomes 0.
                lastIndex = (lastIndex + 1) % itemCount;
                // add a new view to the bottom of the wheel because we recycled
                // one
                if (recycledView == null) {
                    addView(adapter.getView(lastIndex, null, this));
                } else {
                    View v = adapter.getView(lastIndex, recycledView, this);
                    // attachViewToParent puts the detached view back with its own layout
                    // parameters instead of adding a new one.
                    attachViewToParent(v, getChildCount(), v.getLayoutParams());
                }
            }
            // the list is scrolling up, so move the first visible item up
            // outside the view and save it for re-use
            if (scrollOffset >= itemHeight) {
                recycleReady = true;
                scrollOffset -= itemHeight;
                if (scrollOffset < itemHeight) {
                    scrollOffset = 0;
                }
                firstIndex = (firstIndex + 1) % itemCount;
                recycledView = getChildAt(0);
                detachViewFromParent(0);
            }
        } else {
            if (mode == 1985
                    && firstIndex == 0 && getChildCount() == 5) {
                scrollOffset = 0; // we're at the start of the list
                atBottomEdge = true;
                return;
            }
            
            atBottomEdge = false;
            scrollDirection = 1;
            // if current view was just recycled, load a new view
            if (recycleReady) {
                recycleReady = false;
                // Wraps before the start: firstIndex 0 becomes itemCount - 1.
                firstIndex = firstIndex > 0 ? firstIndex - 1 : itemCount - 1;
                if (recycledView == null) {
                    // Index 0 keeps the child order matching the top-to-bottom order of adapter
                    // indices.
                    addView(adapter.getView(firstIndex, null, this), 0);
                } else {
                    View v = adapter.getView(firstIndex, recycledView, this);
                    attachViewToParent(v, 0, v.getLayoutParams());
                }
            }

            // the list is scrolling down, so move the last visible item beyond
            // the bottom of the list and save it for re-use
            if (scrollOffset >= itemHeight) {
                recycleReady = true;
                scrollOffset -= itemHeight;
                if (scrollOffset < itemHeight) {
                    scrollOffset = 0;
                }
                // The bottom child is the one leaving the view, so lastIndex steps back and wraps
                // from 0 to itemCount - 1.
                lastIndex = lastIndex > 0 ? lastIndex - 1 : itemCount - 1;
                int end = getChildCount() - 1;
                recycledView = getChildAt(end);
                detachViewFromParent(end);
            }
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
        // if the offset is a large jump, use a larger offset next time scrolled
        if (scrollOffset >= itemHeight) {
            scrollOffset -= itemHeight;
            if (scrollDirection == 0) {
                scrollBy(-scrollOffset);
            } else if (scrollDirection == 1) {
                scrollBy(scrollOffset);
            }
        }
        // layoutChildren places every child from scrollOffset and the direction, so the final
        // positions come from there rather than from the offsets applied above.
        layoutChildren();
        invalidate();
    }

    /**
     * Update the focus layer to the default size.
     * 
     * @param backgroundDrawable
     */
    private void applyLayerInsets(LayerDrawable backgroundDrawable) {
        // Before the first measurement itemHeight is 0 and the insets are left alone.
        if (itemHeight > 0) {
            // Insets confine the focus layer to the third of five rows. With itemHeight 40, top =
            // 100 - 20 = 80 and bottom = 200 - 100 - 20 = 80, leaving a 40-pixel band; with 41,
            // top is 82 and bottom 83, which still leaves 41 - 1 = 40 pixels due to integer
            // division.
            int focusedTop = (itemHeight * 5 / 2) - itemHeight / 2;
            int focusedBottom = (itemHeight * 5) - (itemHeight * 5 / 2)
                    - itemHeight / 2;
            backgroundDrawable.setLayerInset(layerIndex,  0, focusedTop, 0,
                    focusedBottom);
        }
    }

    static void applyStyle(TextView textView, TextStyle textStyle) {
        if (null != textView && null != textStyle && null != textStyle) {
            textView.setTextSize(textStyle.textSize);
            textView.setTextColor(textStyle.color);
            // The style's style field is passed as the typeface style, such as bold or italic.
            textView.setTypeface(textStyle.typeface, textStyle.style);
        }
    }

    /**
     * Moves the children without changing scrollOffset or recycling views; handleDrag uses it for
     * edge overscroll, where no new rows should enter.
     */
    final void offsetChildren(int dy) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).offsetTopAndBottom(dy);
        }
        invalidate();
    }

    final void settleScroll() {
        // Moving down with the offset at or under half a row, the offset is measured from the
        // other boundary before animating: with itemHeight 40, 12 becomes 28 with state 1037,
        // while 30 stays with state 1038. Moving up mirrors only when the offset is at or under
        // half a row.
        if (scrollDirection == 1) {
            if (scrollOffset <= itemHeight / 2) {
                scrollOffset = itemHeight - scrollOffset;
                settleState = 1037;
            } else {
                settleState = 1038;
            }

        } else if (scrollDirection == 0) {
            if (scrollOffset > itemHeight / 2) {
                settleState = 1037;
            } else {
                scrollOffset = itemHeight - scrollOffset;
                settleState = 1038;
            }
        }
        // When idle (direction -1) nothing is started. Otherwise the Scroller and the message both
        // carry the current offset and one row height, and animating blocks further drags until it
        // is cleared.
        if ((scrollDirection == 1 || scrollDirection == 0)) {
            scroller.startScroll(0, scrollOffset, 0, itemHeight);
            Message msg = Message.obtain();
            msg.what = 1730;
            msg.arg1 = scrollOffset;
            msg.arg2 = itemHeight;
            animating = true;
            handler.sendMessage(msg);
        }
    }

    private boolean handleDrag(float dy) {
        // While an animation runs, drags are ignored but still reported as handled. A positive dy
        // means the finger moved up.
        if (!animating) {
            if (atBottomEdge || atTopEdge) {
                // Pulling back toward the bottom edge reduces the overscroll, and it cannot go
                // below 0: with scrollOffset 30 and dy 50, the children move up by only 30 and
                // scrollOffset becomes 0.
                if (atBottomEdge && dy >= 0) {
                    int offsetChange = (scrollOffset - (int) dy);
                    if (offsetChange < 0) {
                        dy = scrollOffset;
                        scrollOffset = 0;
                    } else {
                        scrollOffset -= (int) dy;
                    }
                    offsetChildren((int) (-dy));
                } else if (atTopEdge && dy <= 0) {
                    dy = Math.abs(dy);
                    int offsetChange = (scrollOffset - (int) dy);
                    if (offsetChange < 0) {
                        dy = scrollOffset;
                        scrollOffset = 0;
                    } else {
                        scrollOffset -= (int) dy;
                    }
                    offsetChildren((int) dy);
                } else {
                    // Pulling further past an edge grows the overscroll up to maxOffset: with
                    // itemHeight 40 (maxOffset 80), scrollOffset 70 and a drag of 25, only 10
                    // pixels are applied.
                    dy = Math.abs(dy);
                    int offsetChange = (scrollOffset + (int) dy);
                    if (offsetChange > maxOffset) {
                        dy = maxOffset - scrollOffset;
                        scrollOffset += (int) dy;
                    } else {
                        scrollOffset += (int) dy;
                    }
                    if (dy != 0) {
                        if (atBottomEdge) {
                            offsetChildren((int) dy);
                        } else {
                            offsetChildren((int) (-dy));
                        }
                    }
                }
            } else {
                // handle a change of direction, jump the scroll and reset
                if (scrollDirection == 0
                        && dy < 0) {
                    float extraMove = Math.abs(dy); // amount to move next time
                    // scroll var is still out of
                    // bounds
                    scrollOffset = itemHeight - scrollOffset + (int) extraMove;
                    scrollBy((int) (extraMove)); // Move it inside boundaries
                } else if (scrollDirection == 1
                        && dy > 0) {
                    float extraMove = Math.abs(dy);
                    scrollOffset = itemHeight - scrollOffset + (int) extraMove;
                    scrollBy((int) (-extraMove));
                } else {
                    // drag
                    scrollOffset += (int) (Math.abs(dy));
                    scrollBy((int) (-dy));
                }
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The given bounds are not used; children are always stacked from the top according to
        // scrollOffset.
        layoutChildren();
    }

    private void layoutChildren() {
        int count = getChildCount();
        // When idle, stacking starts at scrollOffset.
        float top = scrollOffset;
        int extraAmount = 0;

        // Moving down, a non-zero offset means a new child sits above the visible rows, so
        // stacking starts one child height higher: with offset 15 and rows of 40, the first
        // child's top is -25 and the next is 15.
        if (scrollDirection == 1) {
            if (top != 0) {
                extraAmount = 0 - getChildAt(0).getMeasuredHeight();
            }
        }

        else if (scrollDirection == 0) {
            // Moving up, the children slide up by the offset.
            top = -scrollOffset;
        }

        top += extraAmount;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Uses the specs recorded in onMeasure, so it depends on a prior measure pass.
            v.measure(getChildMeasureSpec(widthSpec, 0, params.width),
                    getChildMeasureSpec(heightSpec, 0, params.height));
            int bottom = (int) top + v.getMeasuredHeight();
            v.layout(0, (int) top, v.getMeasuredWidth(), bottom);
            top = bottom;
        }
    }

    /**
     * Measure the default height of a wheel item for Android 3.* tablets.
     */
    private void measureDefaultHeight() {
        // Only on SDK 11 to 13 does the row height come from a sample TextView with the current
        // style and child 0's layout parameters; this needs a child 0 and the recorded measure
        // specs.
        if (KonyMain.mSDKVersion >= 11
                && KonyMain.mSDKVersion <= 13) {
            TextView tView = new TextView(KonyMain.getActContext());
            tView.setLayoutParams(((View) getChildAt(0)).getLayoutParams());
            tView.setText("Default");
            WheelPickerView.applyStyle(tView, style);
            LayoutParams params = tView.getLayoutParams();
            tView.measure(
                    getChildMeasureSpec(widthSpec, 0, params.width),
                    getChildMeasureSpec(heightSpec, 0, params.height));
            itemHeight = tView.getMeasuredHeight();
        }
    }

    final void updateSelection() {
        // need to loop the index around
        selectedIndex = (firstIndex + 2);
        // Mode 1985 selects firstIndex itself, capped at itemCount - 5; with itemCount 10 and
        // firstIndex 7, the selection is 5.
        if (mode == 1985) {
            selectedIndex -= 2;
            if ( selectedIndex > itemCount-1 - 4 ) {
            	selectedIndex = itemCount-1 - 4;
            }
        } else if (selectedIndex >= itemCount) {
            // Wrapping wheels wrap the selection: with itemCount 10 and firstIndex 9, 11 becomes
            // 1.
            selectedIndex = selectedIndex % itemCount;
        }
        if (selectedTextColor != -1) {
            ((TextView) getChildAt(2)).setTextColor(selectedTextColor);
        }
    }

    public final void setWheelDrawables(Drawable backgroundDrawable,
            Drawable focusDrawable) {
        // The background set by setWheelType has to be a LayerDrawable for this cast to succeed.
        LayerDrawable layer = (LayerDrawable) getBackground();
        Resources resources = getContext().getResources();
        if (backgroundDrawable != null) {
            // replace default wheel background with this one
            Rect focusBounds = layer.findDrawableByLayerId(backgroundLayerId)
                    .getBounds();
            // Each replacement drawable takes the bounds of the layer it replaces, and the focus
            // band insets are applied again afterwards.
            backgroundDrawable.setBounds(focusBounds);
            layer.setDrawableByLayerId(backgroundLayerId, backgroundDrawable);
        }
        if (focusDrawable != null) {
            // replace default focus drawable with this one
            Rect focusBounds = layer.findDrawableByLayerId(focusLayerId)
                    .getBounds();
            focusDrawable.setBounds(focusBounds);
            layer.setDrawableByLayerId(focusLayerId, focusDrawable);
        }
        applyLayerInsets(layer);
    }

    public final void setStyle(TextStyle style) {
        // Compared by reference, so passing the same style object again does nothing, while an
        // equal but distinct style restyles every child.
        if (null != style && this.style != style) {
            this.style = style;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                WheelPickerView.applyStyle((TextView) getChildAt(i), style);
            }
            // Restyling overwrites the colour of child 2, so the selected colour is put back.
            if (selectedTextColor != -1) {
                ((TextView) getChildAt(2)).setTextColor(selectedTextColor);
            }
            measureDefaultHeight();
        }
    }

    public final void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        // Always shows items 0 to 4 as five new children, so updateSelection gives selectedIndex 0
        // in mode 1985 and 2 otherwise.
        itemCount = adapter.getCount();
        firstIndex = 0;
        lastIndex = 4;
        removeAllViews();
        for (int i = firstIndex; i <= lastIndex; i++) {
            addView(this.adapter.getView(i, null, this));
        }

        updateSelection();
        // Runs after the children exist, because it reads child 0's layout parameters.
        measureDefaultHeight();

    }

    public final void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public final void setWheelType(final int type) {
        this.wheelType = type;
        // Type 2000 draws divider lines, uses focus layer 1 and the 2D background; type 2001 uses
        // no lines, layer 2 and the 3D background. Any other type keeps the previous paint, layer
        // and resource id.
        if (wheelType == 2000) {

            mPaint = new Paint();
            mPaint.setStrokeWidth(1);
            mPaint.setColor(Color.BLACK);

            layerIndex = 1;
            backgroundResId = KonyMain
                    .getActContext()
                    .getResources()
                    .getIdentifier("wheel_bg_2d", "drawable",
                            KonyMain.getActContext().getPackageName());
        } else if (wheelType == 2001) {
            layerIndex = 2;
            mPaint = null;
            backgroundResId = KonyMain
                    .getActContext()
                    .getResources()
                    .getIdentifier("wheel_bg_3d", "drawable",
                            KonyMain.getActContext().getPackageName());
        }

        setBackgroundResource(backgroundResId);

    }

    public final void setSelectedTextColor(int textColor) {
        selectedTextColor = textColor;
        // With fewer than three children, getChildAt returns null; the colour is still stored for
        // later updates.
        TextView currentView = ((TextView) getChildAt(2));
        if (currentView != null) {
            currentView.setTextColor(selectedTextColor);
        }
    }

    public final void setSelectedIndex(int selectedIndex) {
        // Indices outside the adapter's item list are ignored without changing anything.
        if (adapter != null && selectedIndex >= 0
                && selectedIndex < adapter.items.size()) {

            // In mode 1985, adding 2 here makes the requested item child 0, which matches
            // updateSelection selecting firstIndex there.
            if (mode == 1985) {
                selectedIndex += 2;
            }

            int newFirst = selectedIndex - 2;
            // A negative first index wraps: with itemCount 10 and index 1 without mode 1985,
            // newFirst -1 becomes 9, so the children show 9, 0, 1, 2, 3 and item 1 is in the
            // middle.
            if (newFirst < 0) {
                newFirst = itemCount + newFirst;
            }

            firstIndex = newFirst;
            lastIndex = firstIndex + 5 - 1;
            if (lastIndex >= itemCount) {
                lastIndex = lastIndex - itemCount;
            }

            // The children are rebuilt from scratch without a recycled view; scrollOffset,
            // scrollDirection and recycledView keep their current values.
            removeAllViews();
            View child;
            for (int x = 0; x < 5; x++) {
                child = adapter.getView((firstIndex + x) % itemCount, null, null);
                addView(child);
            }

            updateSelection();
        }
    }

    public final Adapter getAdapter() {
        return adapter;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only wheel type 2000 has a paint. The two lines bound the middle row, with itemHeight 40
        // at y 80 and y 120.
        if (null != mPaint) {
            canvas.drawLine(0, (itemHeight * 2), getWidth(),
                    (itemHeight * 2), mPaint);
            canvas.drawLine(0, itemHeight * 3,
                    getWidth(), (itemHeight * 3), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until setAdapter has been called, touches fall through to the default handling.
        if (adapter == null) {
            return super.onTouchEvent(ev);
        }

        boolean handled = true;
        int event = ev.getAction();

        if (event == MotionEvent.ACTION_DOWN) {
            clickEnabled = true;
            downY = (int) ev.getY();
            downX = (int) ev.getX();

            final ViewParent parent = getParent();
            if (parent != null) {
                // Stops a scrolling parent from taking over the gesture once it starts inside the
                // wheel.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            // The middle row loses its selected colour while touched, going back to the style
            // colour, or black with no style.
            int color = Color.BLACK;
            if (getChildCount() > 0) {
                if (null != style) {
                    color = style.color;
                }

                ((TextView) getChildAt(2)).setTextColor(color);
            }
        }

        // a touch down while the wheel is animating only marks the click as
        // suppressed
        if (animating && event == MotionEvent.ACTION_DOWN) {
            suppressClick = true;
        }

        else {
            // Once a gesture moves farther vertically than horizontally and beyond the touch slop,
            // verticalDrag stays set until the finger is lifted.
            boolean isScrolling = verticalDrag;
            if (!isScrolling) {
                int y = (int) ev.getY();
                int x = (int) ev.getX();
                int xDiff = Math.abs(x - downX);
                int yDiff = Math.abs(y - downY);
                boolean touchedEnough = false;
                if (yDiff > xDiff && yDiff > touchSlop) {
                    touchedEnough = true;
                }

                isScrolling = touchedEnough;
                verticalDrag = isScrolling;
            }

            // When the detector consumes the event, for example on a fling, the move and release
            // handling below is skipped.
            boolean flinged = gestureDetector.onTouchEvent(ev);
            if (!flinged && isScrolling && event == MotionEvent.ACTION_MOVE) {
                float dy = ev.getY();
                // A lastTouchY of 0 marks the first move of a gesture, which only records the
                // position; a touch at exactly y 0 is treated the same way.
                if (lastTouchY != 0) {
                    // Positive when the finger moves up, which scrolls the wheel up through
                    // handleDrag.
                    int distance = Math.round(lastTouchY - dy);
                    handled = handleDrag(distance);
                }
                lastTouchY = dy;
            } else if (event == MotionEvent.ACTION_UP) {
                verticalDrag = false;
                // user finished scrolling
                if (!flinged) {
                    // Released past an edge, the overscroll is animated back from its full
                    // distance with message 1732, and scrollOffset is cleared at once.
                    if (atBottomEdge || atTopEdge) {
                        if (animating) {
                            return handled; // don't handle the event twice
                        }
                        animating = true;
                        scroller.startScroll(0, 0, 0, scrollOffset);
                        handler.sendEmptyMessage(1732);
                        scrollOffset = 0;
                    } else {
                        // Released between rows: settleScroll reads scrollDirection before it is
                        // cleared. Released exactly on a row, the selection is updated and
                        // reported.
                        if (scrollOffset != 0) {
                            // settle to fit
                            settleScroll();
                            scrollDirection = -1;
                        } else {
                            // select
                            updateSelection();
                            if (listener != null && clickEnabled) {
                                listener.onItemSelected(WheelPickerView.this,
                                        adapter.getListItem(selectedIndex));
                            }
                        }
                    }
                }
                // Reset so the next gesture's first move is not measured from this one.
                lastTouchY = 0;
            }
        }

        return handled;
    }

    //
    // Accessibility
    //
    @Override
    public boolean onRequestSendAccessibilityEvent(View child,
            AccessibilityEvent event) {
        // Records the type of the last event sent by a child; the scroll actions offered and
        // performed depend on it.
        accessibilityEventType = event.getEventType();
        return super.onRequestSendAccessibilityEvent(child, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ScrollView.class.getName());
        event.setScrollable(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reported as a ScrollView so accessibility services treat the wheel as scrollable.
        info.setClassName(ScrollView.class.getName());
        info.setScrollable(true);

        if (isEnabled() && adapter != null) {

            // With accessibility focus, backward is offered when firstIndex is above 0 and forward
            // when lastIndex is below the last adapter index; otherwise forward is offered only
            // when lastIndex is the last index.
            if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                if (firstIndex > 0) {
                    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                }
                if (lastIndex < adapter.getCount() - 1) {
                    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                }
            } else {
                if (lastIndex == adapter.getCount() - 1) {
                    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                }
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }

        if (!isEnabled()) {
            return false;
        }
        // The edge flags are cleared so handleDrag takes the normal scrolling path.
        atTopEdge = false;
        atBottomEdge = false;
        switch (action) {
        case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                // Drags five rows in one step, which is 200 pixels for rows of 40; this has no
                // effect while an animation runs, yet the action is still reported as done.
                handleDrag(itemHeight * 5);
            } else {
                return false;
            }
            return true;
        case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                handleDrag(-(itemHeight * 5));
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adapter == null) {
            return;
        }

        // Recorded for layoutChildren and measureDefaultHeight, which measure children outside
        // this pass.
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            v.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            // On SDK 11 to 13, a child measured at zero height is given the sample row height from
            // measureDefaultHeight as its minimum.
            if (KonyMain.mSDKVersion >= 11
                    && KonyMain.mSDKVersion <= 13) {
                if (v.getMeasuredHeight() == 0) {
                    v.setMinimumHeight(itemHeight);
                }
            }
        }

        if (KonyMain.mSDKVersion < 11
                || KonyMain.mSDKVersion > 13) {
            // Set the item height if it was different before measurement
            itemHeight = getChildAt(0).getMeasuredHeight();
        }
        applyLayerInsets((LayerDrawable) getBackground());

        // Overscroll at an edge is limited to two rows.
        maxOffset = itemHeight * 2;
        
        // When the grandparent is a FlexContainer and the parent's flexWidth equals this constant,
        // the width is taken from the item with the most characters; otherwise the width measured
        // by super is kept. The height is always five rows, for example 200 for rows of 40.
        if( getParent().getParent() instanceof FlexContainer ){
        	if( ((FlexLayoutParams)((View)getParent()).getLayoutParams()).flexWidth == 9221120237041090560L ){
	            // find the item with the longest text
	            int maxChars = 0;
	            TextView tmpView = null;
	            Adapter tmpAdapter = this.adapter;
	            int tmpItemCount = itemCount;
	            int widestIndex = 0;
	            
	            for(int tmpIndex = 0; tmpIndex < tmpItemCount; ++tmpIndex) {
	                // A single TextView is passed back as the view to reuse for every item, so the
	                // loop counts characters without creating a view per item.
	                tmpView = (TextView) tmpAdapter.getView(tmpIndex,tmpView,null);
	                int length = tmpView.getText().length();
	                // Strict comparison keeps the first item on ties; the width follows character
	                // count, not rendered width.
	                if(maxChars < length) {
	                    widestIndex = tmpIndex;
	                    maxChars = length;
	                }
	            }
	            widestView = tmpAdapter.getView(widestIndex,tmpView,null);

	            // force the measuring of the widest view
	    		widestView.measure(getChildMeasureSpec(widthMeasureSpec, 0, -2), getChildMeasureSpec(heightMeasureSpec, 0, -2));
	    		// set the measured dimensions
	            setMeasuredDimension(widestView.getMeasuredWidth(), itemHeight * 5);
	        } else {
	        	setMeasuredDimension(getMeasuredWidth(), itemHeight * 5);
	        }
        } else {
            setMeasuredDimension(getMeasuredWidth(), itemHeight * 5);
        }
    }
}
