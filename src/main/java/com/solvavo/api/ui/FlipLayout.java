package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Iterator;
import java.util.Vector;

/**
 * Image flipper that lives inside its own LinearLayout; getView returns that wrapper, not this
 * view. Several interface setters are reused for unrelated settings: setPaddingTop sets item
 * width, setPaddingBottom item height, setPaddingLeft gravity, setPaddingRight wrapper visibility,
 * setMarginTop jumps to a child, addItem and removeItem set the default and focused backgrounds.
 */
public final class FlipLayout
    extends ViewFlipper
    implements ContainerApi
{
    /**
     * Determines direction of scrolling.
     */
    private boolean forward = true;

    /**
     * Number of milliseconds between frame flips.
     */
    private int flipIntervalMs = 30;

    /**
     * The minimum speed to initiate flinging.
     */
    int flingThreshold = 200;

    /**
     * Padding applied to each item (left, top, right, bottom).
     */
    private int[] padding = new int[4];

    /**
     * Whether the flipper has been placed in its container.
     */
    private boolean attached = false;

    /**
     * Alignment of children.
     */
    private int gravity = Gravity.CENTER;

    /**
     * List of items being managed by our container.
     */
    private Vector items = new Vector();

    /**
     * Default background.
     */
    WidgetStyle defaultBackground = null;

    /**
     * Focused background.
     */
    WidgetStyle focusBackground = null;

    /**
     * Tracks which background was last applied, so setScrollable only swaps it when the requested
     * state differs.
     */
    private boolean focused = false;

    /**
     * Container for <code>this</code>.
     */
    private LinearLayout container;
    private LinearLayout.LayoutParams innerParams;
    private LinearLayout.LayoutParams flipperParams;

    private android.view.View.OnTouchListener touchListener;
    private String itemStyle;
    private String itemTextStyle;
    private int itemWidth;
    private int itemHeight;

    /**
     * Pixels of horizontal drag needed to move one image; starts at 1.5 mm converted for the
     * display, and setSwipeThreshold overrides it with raw pixels.
     */
    float swipeThreshold;
    GestureDetector gestureDetector;

    public FlipLayout(Context context)
    {
        super(context);
        // Taking the threshold in millimetres keeps the swipe distance physically the same across
        // screen densities.
        swipeThreshold = 
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 1.5F,
                context.getResources().getDisplayMetrics());
        gestureDetector =
            new GestureDetector(new FlipLayoutGestureListener(this));
        touchListener = new FlipLayoutTouchListener(this);
        container = new LinearLayout(getContext());
        innerParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        flipperParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // All touches go through the gesture detector; onTouchEvent below only consumes events.
        setOnTouchListener(touchListener);
        setFocusable(true);
    }

    /**
     * Applies background to this view, given a style.
     * @param style The style to apply on this widget.
     */
    final void applyBackground(WidgetStyle style, boolean focused)
    {
        // The flag is recorded even when style is null, so the state changes while the drawable
        // stays as it was.
        this.focused = focused;
        if (style != null)
        {
            Drawable fillDrawable = style.createFillDrawable();
            Drawable borderDrawable = style.createBorderDrawable();
            if ((borderDrawable != null) && (fillDrawable != null))
            {
                // Border sits under the fill; insetting layer 1 by the border width leaves a ring
                // of border visible. With width 2, the fill is drawn 2 px inside each edge.
                LayerDrawable ld =
                    new LayerDrawable(
                        new Drawable[] { borderDrawable, fillDrawable });
                fillDrawable = ld;
                ld.setLayerInset(
                    1, style.getBorderWidth(), style.getBorderWidth(),
                    style.getBorderWidth(), style.getBorderWidth());
            }
            // Without a border drawable the plain fill is used, and this may be null.
            setBackgroundDrawable(fillDrawable);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void addChild(StateSink sink) {}

    /**
     * {@inheritDoc}
     */
    public final void addItem(WidgetStyle style)
    {

        // This interface call supplies the unfocused background, not a list item.
        defaultBackground = style;
    }

    /**
     * {@inheritDoc}
     */
    public final void cleanup()
    {
        removeAll();
    }

    /**
     * {@inheritDoc}
     */
    public final void reapplyLayout()
    {
        /* Do nothing. */
    }

    /**
     * Sets direction of scrolling.
     * @param fwd <code>true</code> if scrolling in forward direction
     * (left to right for LTR languages), <code>false</code> otherwise.
     */
    public final void setForward(boolean fwd)
    {
        forward = fwd;
    }

    /**
     * {@inheritDoc}
     */
    public final void setPaddingTop(int topMargin)
    {
        // Converts dp to pixels, rounded to nearest: 100 dp at density 1.5 gives (int)(150.5) =
        // 150 px. The value is the item width, despite the method name.
        float scale = getContext().getResources().getDisplayMetrics().density;
        itemWidth = (int)(topMargin * scale + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    public final void setPaddingLeft(int newGravity)
    {
        // Gravity is kept for later items and pushed to both layout params and the wrapper.
        gravity = newGravity;
        innerParams.gravity = newGravity;
        flipperParams.gravity = newGravity;
        container.setGravity(newGravity);
    }

    /**
     * {@inheritDoc}
     */
    public final void setPaddingRight(int visibility)
    {
        container.setVisibility(visibility);
    }

    /**
     * {@inheritDoc}
     */
    public final void setPaddingBottom(int bottomMargin)
    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Same dp-to-pixel rounding as setPaddingTop, here for the item height.
        itemHeight = (int)(bottomMargin * scale + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    public final void setMarginLeft(int leftMargin) {}

    /**
     * {@inheritDoc}
     */
    public final void setMarginRight(int rightMargin) {}

    /**
     * {@inheritDoc}
     */
    public final void setMarginTop(int topMargin)
    {
        // Index of the child to show. Out-of-range values and the current index do nothing, so the
        // loop below always ends.
        if ((topMargin != getDisplayedChild()) &&
            (topMargin <= (getChildCount() - 1)) &&
            (topMargin >= 0))
        {
            // Automatic flipping is halted so it cannot move the view while the loop walks.
            stopFlipping();

            boolean moveBackward = false;
            boolean iterate = true;

            if (topMargin < getDisplayedChild())
            {
                moveBackward = true;
            }

            while (iterate)
            {
                if (topMargin == getDisplayedChild())
                {
                    iterate = false;
                }
                else if (moveBackward)
                {
                    // Calls super directly so the forward flag cannot reverse the step.
                    super.showPrevious();
                }
                else
                {
                    super.showNext();
                }
            }
            // Stopped again after the walk so the final child stays on screen.
            stopFlipping();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void setPadding2(int[] newPadding)
    {
        LayoutUtils.applyPadding(newPadding, container, innerParams);
    }

    /**
     * {@inheritDoc}
     */
    public final void setSkin(String style) {}

    /**
     * {@inheritDoc}
     */
    public final void setFocusSkin(String style)
    {
        itemStyle = style;
    }

    /**
     * {@inheritDoc}
     */
    public final void setHoverSkin(String style)
    {
        itemTextStyle = style;
    }

    /**
     * {@inheritDoc}
     */
    public final void setScrollable(boolean scroll)
    {
        // Only acts when the request differs from the recorded state; matching pairs leave the
        // background alone.
        if (!focused && scroll)
        {
            this.applyBackground(focusBackground, true);
        }
        else if (focused && ! scroll)
        {
            this.applyBackground(defaultBackground, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void setWidth(int width)
    {
    }

    /**
     * {@inheritDoc}
     */
    public final void setHeight(int height)
    {
    }

    /**
     * {@inheritDoc}
     */
    public final void refresh()
    {
        /* Do nothing. */
    }

    /**
     * Makes the flipper fill the height of its container.
     *
     * @param fill Not used.
     *
     */
    public final void setFillHeight(boolean fill)
    {
        // Param is ignored; any call makes the height MATCH_PARENT. Takes effect only if made
        // before applyLayout.
        flipperParams.height = LayoutParams.MATCH_PARENT;
    }

    /**
     * Makes the flipper and its container fill the available width.
     *
     * @param visible Not used.
     *
     */
    public final void setVisible(boolean visible)
    {
        // Param is ignored; any call makes both flipper and wrapper width MATCH_PARENT.
        flipperParams.width = LayoutParams.MATCH_PARENT;
        innerParams.width = LayoutParams.MATCH_PARENT;
    }

    /**
     * {@inheritDoc}
     */
    public final void removeItem(WidgetStyle style)
    {
        focusBackground = style;
    }

    /**
     * {@inheritDoc}
     */
    public final void removeAll()
    {
        // Flipping is stopped before the views go, then each loader is cleaned up and the list
        // emptied, so items and children stay in step.
        stopFlipping();
        removeAllViews();
        for (Iterator i = items.iterator(); i.hasNext(); )
        {
            ImageLoaderView ilv = (ImageLoaderView)i.next();
            ilv.cleanup();
        }
        items.clear();
    }

    /**
     * {@inheritDoc}
     */
    public final void removeAt(int index)
    {
        // Only the view is removed; its loader stays in items until removeAll.
        removeViewAt(index);
    }

    /**
     * Sets the duration that every image is displayed, in ms.  The
     * default is 30 ms.
     *
     * @param duration The time to display each image.
     */
    public final void setFlipIntervalMs(int duration)
    {
        flipIntervalMs = duration;
    }

    /**
     * {@inheritDoc}
     */
    public final void setSpacing(int spacing) {}

    /**
     * {@inheritDoc}
     */
    public final void setWeight(float weight)
    {
        // Width 0 with a weight lets the parent LinearLayout share out space by weight.
        innerParams.width = 0;
        innerParams.weight = weight;
    }

    /**
     * {@inheritDoc}
     */
    public final void setClickListener(OnClickListener listener) {}

    /**
     * {@inheritDoc}
     */
    public final void setFocus()
    {
        // Focus is requested under touch-mode focusability, then that is dropped so later taps do
        // not focus this view.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * {@inheritDoc}
     */
    public final void setItemText(String imageUrl, String data)
    {
        // Appends one image. itemTextStyle and itemStyle are passed as the drawable path and
        // fallback drawable respectively.
        ImageLoaderView ilv = new ImageLoaderView(getContext());
        ilv.setUrl(imageUrl);
        if (itemTextStyle != null)
        {
            ilv.setImageDrawableFromPath(itemTextStyle);
        }
        if (itemStyle != null)
        {
            ilv.setFallbackDrawable(itemStyle);
        }
        // Padding comes from setMargin; set it before adding items, since existing items are not
        // updated.
        ilv.setPadding(
            padding[0], padding[1],
            padding[2], padding[3]);
        ilv.setWrapperGravity(gravity);
        ilv.attachToWrapper();
        ilv.setFullSize(true, true);
        items.add(ilv);
        // The flipper holds the loader's wrapper, not the loader itself; setTextAt relies on this
        // shape.
        addView(ilv.getWrapper());
    }

    /**
     * {@inheritDoc}
     */
    public final void setTextAtWithHint(String text, int index, String hint) {}

    /**
     * {@inheritDoc}
     */
    public final void setTextAt(String text, int index)
    {
        /* If we have a URL, replace the old image's URL. */
        if (text != null)
        {
            // Each child is a LinearLayout wrapper whose first child is the loader; an
            // out-of-range index yields null here and fails on the next line.
            LinearLayout ll = (LinearLayout)getChildAt(index);
            ((ImageLoaderView)ll.getChildAt(0)).setUrl(text);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final View getView()
    {
        return container;
    }

    /**
     * Sets the number of pixels the user must drag horizontally to cycle
     * through the list of images by one image.
     *
     * @param threshold The horizontal drag sensitivity.
     */
    public final void setSwipeThreshold(int threshold)
    {
        swipeThreshold = threshold;
    }

    /**
     * Sets the number of pixels per second it takes to "fling" the
     * list of images and have them continue moving after the finger
     * is lifted off of the screen.
     *
     * @param flingSpeed The fling speed.
     */
    public final void setFlingThreshold(int flingSpeed)
    {
        flingThreshold = flingSpeed;
    }

    /**
     * {@inheritDoc}
     */
    public final void setScaleMode(int mode)
    {
        /* Do nothing. */
    }

    /**
     * {@inheritDoc}
     */
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every event so touches are not passed on to the parent.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public final void applyLayout()
    {
        // Runs once; later calls do nothing, so size changes after attaching are not applied.
        if (!attached)
        {
            /* Nest the flipper inside its container layout. */
            container.setLayoutParams(innerParams);

            // Fixed size needs both dimensions; width 0 with a height gives wrap width and fixed
            // height; otherwise flipperParams stay as set.
            if ((itemWidth > 0) && (itemHeight > 0))
            {
                flipperParams.width = itemWidth;
                flipperParams.height = itemHeight;
                setMinimumWidth(itemWidth);
                setMinimumHeight(itemHeight);
            }
            else if ((itemWidth == 0) && (itemHeight > 0))
            {
                flipperParams.width = LayoutParams.WRAP_CONTENT;
                flipperParams.height = itemHeight;
                setMinimumHeight(itemHeight);
            }
            // The flipper can have only one parent, hence the attached flag.
            container.addView(this, flipperParams);

            // Interval is applied here, so setFlipIntervalMs calls after attaching have no effect.
            setFlipInterval(flipIntervalMs);
            attached = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void showNext()
    {
        // Honours the direction last set by a swipe, so automatic flipping after a fling keeps
        // moving the way the user swiped.
        if (forward)
        {
            super.showNext();
        }
        else
        {
            super.showPrevious();
        }
    }

    /**
     * @param margin The item padding (left, top, right, bottom) to set on
     * this container.
     */
    public final void setMargin(int[] margin)
    {
        // Needs at least four entries in left, top, right, bottom order; affects only items added
        // later.
        padding[0] = margin[0];
        padding[1] = margin[1];
        padding[2] = margin[2];
        padding[3] = margin[3];
    }
}
