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
 * Same flipper as FlipLayout but built on KonyImageView items, with a scale mode, insertion at
 * an index and a reapplyLayout that rebuilds layout. Interface setters carry the same remapped
 * meanings.
 */
public final class ScalableFlipLayout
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

    float swipeThreshold;
    GestureDetector gestureDetector;

    /**
     * Scale mode values; any other value, including NONE, leaves the image view's default scaling.
     */
    private static int SCALE_MODE_WIDTH = 1;
    private static int SCALE_MODE_NONE = 2;
    private static int SCALE_MODE_HEIGHT = 3;

    /**
     * Applied only when an item is created, so set it before adding items.
     */
    private int scaleMode = SCALE_MODE_NONE;
    
    public ScalableFlipLayout(Context context)
    {
        super(context);
        swipeThreshold = 
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 1.5F,
                context.getResources().getDisplayMetrics());
        // The detector must exist before the touch listener, which reads it on every event.
        gestureDetector =
            new GestureDetector(new ScalableFlipGestureListener(this));
        touchListener = new ScalableFlipTouchListener(this);
        container = new LinearLayout(getContext());
        innerParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        flipperParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setOnTouchListener(touchListener);
        setFocusable(true);
    }

    /**
     * Applies background to this view, given a style.
     * @param style The style to apply on this widget.
     */
    final void applyBackground(WidgetStyle style, boolean focused)
    {
        // The flag is stored even for a null style, which leaves the drawable unchanged.
        this.focused = focused;
        if (style != null)
        {
            Drawable fillDrawable = style.createFillDrawable();
            Drawable borderDrawable = style.createBorderDrawable();
            if ((borderDrawable != null) && (fillDrawable != null))
            {
                // Fill is inset by the border width over the border, leaving a visible ring: width
                // 3 puts the fill 3 px inside each edge.
                LayerDrawable ld =
                    new LayerDrawable(
                        new Drawable[] { borderDrawable, fillDrawable });
                fillDrawable = ld;
                ld.setLayerInset(
                    1, style.getBorderWidth(), style.getBorderWidth(),
                    style.getBorderWidth(), style.getBorderWidth());
            }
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

        // Supplies the unfocused background, not an item.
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
        // Clearing the flag forces applyLayout to run again; applyLayout updates params rather
        // than re-adding the view.
        attached = false;
        applyLayout();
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
        float density = getContext().getResources().getDisplayMetrics().density;
        // dp to pixels rounded: 80 dp at density 2.0 gives 160 px. Sets item width.
        itemWidth = (int)(topMargin * density + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    public final void setPaddingLeft(int newGravity)
    {
        // Stored gravity is used for items created later.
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
        float density = getContext().getResources().getDisplayMetrics().density;
        // Same rounding as setPaddingTop; sets item height.
        itemHeight = (int)(bottomMargin * density + 0.5f);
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
        // Target child index; invalid or current values do nothing, which keeps the loop finite.
        if ((topMargin != getDisplayedChild()) &&
            (topMargin <= (getChildCount() - 1)) &&
            (topMargin >= 0))
        {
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
                    // Super is called so the forward flag cannot flip the step direction.
                    super.showPrevious();
                }
                else
                {
                    super.showNext();
                }
            }
            // Stopped again so the jump is not followed by an automatic flip.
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
        // Changes background only when the request differs from the recorded focus state.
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
    public final void setWidth(int vlWidth)
    {
        // Wrapper width; used by the next applyLayout, so call reapplyLayout after attaching.
        innerParams.width = vlWidth;
    }

    /**
     * {@inheritDoc}
     */
    public final void setHeight(int vlHeight)
    {
        innerParams.height = vlHeight;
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
        // Param is ignored; any call sets MATCH_PARENT height.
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
        // Param is ignored; any call sets MATCH_PARENT width on both params.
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
        // Stops flipping and removes views before cleanup, keeping items and children in step.
        stopFlipping();
        removeAllViews();
        for (Iterator i = items.iterator(); i.hasNext(); )
        {
            KonyImageView kiv = (KonyImageView)i.next();
            kiv.cleanup();
        }
        items.clear();
    }

    /**
     * {@inheritDoc}
     */
    public final void removeAt(int index)
    {
        // The image view stays in items until removeAll.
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
        // Zero width plus weight lets the parent divide space by weight.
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
        // Focus is taken under touch-mode focusability, which is then dropped again.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * Builds one image view and records it for cleanup; the returned container is what the flipper
     * holds. itemTextStyle is the placeholder and itemStyle the error image.
     */
    private View createItemView(String imageUrl)
    {
        KonyImageView kiv = new KonyImageView(getContext());
        kiv.setImageUrl(imageUrl);
        if (itemTextStyle != null)
        {
            kiv.setPlaceholderImage(itemTextStyle);
        }
        if (itemStyle != null)
        {
            kiv.setErrorImage(itemStyle);
        }
        kiv.setPadding(
            padding[0], padding[1],
            padding[2], padding[3]);
        kiv.setGravity(gravity);
        kiv.attachToContainer();
        kiv.setFullSize(true, true);
        // Width mode uses matrix scaling, height mode fit-XY.
        if (scaleMode == SCALE_MODE_WIDTH)
        {
            kiv.setScaleMatrix();
        } 
        else if (scaleMode == SCALE_MODE_HEIGHT)
        {
            kiv.setScaleFitXY();
        }
        items.add(kiv);
        return kiv.getContainer();
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setItemText(String imageUrl, String data)
    {
        addView(createItemView(imageUrl));
    }

    /**
     * {@inheritDoc}
     */
    public final void setTextAtWithHint(String text, int index, String hint)
    {
        // Inserts at index, unlike setItemText, which appends. items keeps insertion order, not
        // view order.
        addView(createItemView(text), index);
    }

    /**
     * {@inheritDoc}
     */
    public final void setTextAt(String data, int index)
    {
        /* If we have a URL, replace the old image's URL. */
        if (data != null)
        {
            // Child must be a LinearLayout whose first child is an ImageLoaderView, or the casts
            // throw; a bad index gives null here.
            LinearLayout ll = (LinearLayout)getChildAt(index);
            ((ImageLoaderView)ll.getChildAt(0)).setUrl(data);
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
    public final void setScaleMode(int vlScaleMode)
    {
        scaleMode = vlScaleMode;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Consumes all touch events so they are not passed to the parent.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public final void applyLayout()
    {
        if (!attached)
        {
            /* Nest the flipper inside its container layout. */
            container.setLayoutParams(innerParams);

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
            // Re-adding would fail once this view has a parent, so a second run from reapplyLayout
            // only updates the params.
            if (container.indexOfChild(this) == -1)
            {
                container.addView(this, flipperParams);
            }
            else
            {
                container.updateViewLayout(this, flipperParams);
            }

            // Interval is read here; later changes need reapplyLayout.
            setFlipInterval(flipIntervalMs);
            attached = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void showNext()
    {
        // Direction follows the last swipe, including for automatic flipping.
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
        // Needs four entries, left, top, right, bottom; affects items created afterwards.
        padding[0] = margin[0];
        padding[1] = margin[1];
        padding[2] = margin[2];
        padding[3] = margin[3];
    }
}
