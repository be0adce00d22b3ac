/*
 * Image gallery widget on a grid that maps a generic container setter interface onto its own
 * settings. Several setters named for padding, margins and skins actually carry item width and
 * height, selection, image paths and container visibility, and many setters do nothing. The item
 * methods edit the items list without notifying the grid, and reloadData or refresh pushes those
 * changes to the adapter. The grid sits inside a LinearLayout container, which getView returns and
 * attachToWrapper sets up once.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ImageGalleryView extends GridViewBase implements ContainerApi {
    public static int SCALE_MODE_FILL = 1;
    private static int SCALE_MODE_FIT = 2;
    public static int SCALE_MODE_CROP = 3;
    public int position;
    /**
     * The StateSink passed to addChild; each call replaces the previous one.
     */
    StateSink sizeHelper;
    private Rect padding;
    private boolean laidOut;
    public String imageSource;
    public String imageTitle;
    View.OnClickListener clickListener;
    /**
     * Item sizes in pixels, 100dp by default. setHoverSkin replaces a zero size with the hover
     * drawable's intrinsic size.
     */
    int itemHeight = WidgetStyle.dpToPx(100);
    int itemWidth = WidgetStyle.dpToPx(100);
    /**
     * Starts as SCALE_MODE_FIT (2); setScaleMode stores any int without checking it.
     */
    int mScaleMode = SCALE_MODE_FIT;
    /**
     * True only while reloadData's notifyDataSetChanged call runs.
     */
    boolean updatingData = false;
    ArrayList items = new ArrayList();
    private LinearLayout container;
    private GridAdapter adapter;

    public ImageGalleryView(Context context) {
        super(context);
        this.container = new LinearLayout(context);
        this.adapter = new GridAdapter(this, context);
        setAdapter(this.adapter);
        setValueChangeListener(new ValueChangeListener(this, (byte) 0));
    }

    @Override
    public final void setWidgetEnabled(boolean enabled) {
    }

    @Override
    public final void setMarginLeft(int leftMargin) {
    }

    @Override
    public final void setPaddingLeft(int padding) {
    }

    @Override
    public final void setPaddingRight(int padding) {
        // The argument goes to the container's setVisibility, so callers pass a View visibility
        // constant here, not a padding.
        this.container.setVisibility(padding);
    }

    @Override
    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public final void addChild(StateSink stateSink) {
        this.sizeHelper = stateSink;
    }

    @Override
    public final void setPaddingTop(int paddingInDp) {
        // Stores itemWidth in pixels converted from dp; setPaddingBottom does the same for
        // itemHeight.
        this.itemWidth = WidgetStyle.dpToPx(paddingInDp);
    }

    @Override
    public final void setPaddingBottom(int paddingInDp) {
        this.itemHeight = WidgetStyle.dpToPx(paddingInDp);
    }

    @Override
    public final void setMarginTop(int position) {
        // position changes only for an index from 0 to count-1, but setSelection receives the raw
        // value either way.
        if (position >= 0 && position < this.adapter.getCount()) {
            this.position = position;
        }
        setSelection(position, true);
    }

    @Override
    public final void setSkin(String skin) {
    }

    @Override
    public final void setFocusSkin(String focusSkin) {
        this.imageTitle = focusSkin;
    }

    @Override
    public final void setHoverSkin(String hoverSkin) {
        Drawable bg;
        this.imageSource = hoverSkin;
        // Only a zero dimension is filled from the drawable. For example, with itemWidth 0,
        // itemHeight 150 and a 64x48 drawable, the result is width 64 and height 150.
        if (hoverSkin != null && (this.itemWidth == 0 || this.itemHeight == 0)) {
            bg = WidgetStyle.loadDrawable(hoverSkin);
            if (this.itemWidth == 0) {
                this.itemWidth = bg.getIntrinsicWidth();
            }
            if (this.itemHeight == 0) {
                this.itemHeight = bg.getIntrinsicHeight();
            }
        }
    }

    @Override
    public final void setTextAt(String text, int index) {
        // Replaces an existing entry; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        this.items.set(index, text);
    }

    @Override
    public final void setTextAtWithHint(String text, int index, String hint) {
        if (text != null && this.items != null) {
            // Inserts at index (0 to size), shifting later entries up; null text is skipped and
            // the hint is not used.
            this.items.add(index, text);
        }
    }

    @Override
    public final void setPadding2(int[] padding) {
        // Needs at least four ints in Rect order: left, top, right, bottom. The padding takes
        // effect only if this is set before attachToWrapper.
        this.padding = new Rect(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public final void setMargin(int[] margin) {
    }

    @Override
    public final void cleanup() {
        // Detaches the adapter and drops the list. After this, items is null and the item methods
        // can no longer be used.
        setAdapter(null);
        this.items = null;
    }

    @Override
    public final void addItem(WidgetStyle widgetStyle) {
    }

    @Override
    public final void attachToWrapper() {
        // laidOut makes this run once, since adding this view to the container a second time would
        // fail because it already has a parent.
        if (!this.laidOut) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            if (this.padding != null) {
                LayoutUtils.applyPadding(new int[]{this.padding.left, this.padding.top, this.padding.right, this.padding.bottom}, this.container, layoutParams);
            }
            this.container.setLayoutParams(layoutParams);
            // The grid fills the container's width (-1, MATCH_PARENT) and wraps its height (-2,
            // WRAP_CONTENT).
            this.container.addView(this, new LinearLayout.LayoutParams(-1, -2));
            this.laidOut = true;
        }
    }

    @Override
    public final View getView() {
        return this.container;
    }

    @Override
    public final void reloadData() {
        this.updatingData = true;
        // notifyDataSetChanged runs synchronously, so updatingData is true for exactly that call.
        this.adapter.notifyDataSetChanged();
        this.updatingData = false;
        // Re-measures the container, whose wrap_content height may change with the new data.
        this.container.requestLayout();
    }

    @Override
    public final void removeItem(WidgetStyle widgetStyle) {
    }

    @Override
    public final void setItemText(String text, String hint) {
        // Appends to the end; the grid shows it only after refresh or reloadData.
        this.items.add(text);
    }

    @Override
    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void removeAll() {
        this.items.clear();
    }

    @Override
    public final void removeAt(int index) {
        // The int argument selects ArrayList.remove(int), removing by position rather than by
        // value.
        this.items.remove(index);
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void setScaleMode(int scaleMode) {
        this.mScaleMode = scaleMode;
    }

    @Override
    public final void setSpacing(int spacingInDp) {
        applySpacing(spacingInDp, true);
    }

    @Override
    public final void setWeight(float weight) {
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setVisible(boolean visible) {
    }

    @Override
    public final void setScrollable(boolean scrollable) {
    }
}
