/*
 * Image list widget on ListBase that keeps image URL strings in items, which ImageListAdapter
 * turns into one ImageLoaderView per row. Many container setters do nothing, and some named for
 * padding or margins carry item size, selection and container visibility. Item sizes are held in
 * pixels converted from dp with the display density; zero means unset and is filled from the
 * hover-skin drawable or, in the adapter, turned into wrap_content. A ScrollListener keeps
 * position in step with page scroll events and relays clicks to clickListener.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ImageListView extends ListBase implements ContainerApi {
    public int position;
    private Rect padding;
    private boolean laidOut;
    public String imageSource;
    public String imageTitle;
    /**
     * Pixels; 0 until setPaddingTop, setPaddingBottom or setHoverSkin sets it, or the adapter
     * changes it to -2.
     */
    public int itemHeight;
    public int itemWidth;
    View.OnClickListener clickListener;
    ArrayList items = new ArrayList();
    private LinearLayout container;
    private ImageListAdapter adapter;

    public ImageListView(Context context) {
        super(context);
        this.container = new LinearLayout(context);
        this.adapter = new ImageListAdapter(this, context);
        setAdapter(this.adapter);
        setPageScrollListener(new ScrollListener(this, (byte) 0));
    }

    @Override
    public final void setWidgetEnabled(boolean enabled) {
    }

    @Override
    public final void setPaddingLeft(int padding) {
    }

    @Override
    public final void setPaddingRight(int padding) {
        // The argument goes to the container's setVisibility, so it is a View visibility constant
        // rather than a padding.
        this.container.setVisibility(padding);
    }

    @Override
    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public final void addChild(StateSink stateSink) {
    }

    @Override
    public final void setPaddingTop(int widthInDp) {
        // Converts dp to pixels, rounding to nearest: 33dp at density 1.5 gives 49.5 + 0.5, which
        // is 50.
        this.itemWidth = (int) ((((float) widthInDp) * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public final void setPaddingBottom(int heightInDp) {
        this.itemHeight = (int) ((((float) heightInDp) * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public final void setMarginTop(int marginTop) {
        // Passes the index straight to ListBase.setSelection, with no range check here.
        setSelection(marginTop);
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
        // Only unset (zero) dimensions take the drawable's intrinsic size, so sizes set earlier
        // are kept and later size setters override this.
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
        // Replaces an existing entry; the index must be between 0 and size-1.
        this.items.set(index, text);
    }

    @Override
    public final void setTextAtWithHint(String text, int index, String hint) {
    }

    @Override
    public final void setPadding2(int[] padding) {
        // Needs at least four ints: left, top, right, bottom. They take effect only if set before
        // attachToWrapper.
        this.padding = new Rect(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public final void setMargin(int[] margin) {
    }

    @Override
    public final void cleanup() {
        // Afterwards items is null while the adapter still counts items, so no refresh or item
        // call may follow.
        this.items = null;
    }

    @Override
    public final void addItem(WidgetStyle widgetStyle) {
    }

    @Override
    public final void attachToWrapper() {
        // Runs once, so this view is not added to the container a second time.
        if (!this.laidOut) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            if (this.padding != null) {
                LayoutUtils.applyPadding(new int[]{this.padding.left, this.padding.top, this.padding.right, this.padding.bottom}, this.container, layoutParams);
            }
            this.container.setLayoutParams(layoutParams);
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
    }

    @Override
    public final void removeItem(WidgetStyle widgetStyle) {
    }

    @Override
    public final void setItemText(String text, String hint) {
        // Appends to the end; the list shows it after refresh.
        this.items.add(text);
    }

    @Override
    public final void refresh() {
        // Makes the list ask ImageListAdapter again for the count and the row views.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void removeAll() {
        this.items.clear();
    }

    @Override
    public final void removeAt(int index) {
        // Removes by position through ArrayList.remove(int).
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
    }

    @Override
    public final void setSpacing(int spacingInDp) {
        // Converts the dp spacing to rounded pixels the same way as the item sizes before passing
        // it on.
        setItemSpacing((int) ((((float) spacingInDp) * getContext().getResources().getDisplayMetrics().density) + 0.5f));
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
