/*
 * Turns a ListView into one wheel column whose rows are restyled whenever they are bound. The
 * adapter calls styleRow for each row, which colours the row at selectedIndex as selected. select
 * stores that index, scrolls the row to the middle, redraws and notifies the handler. Row taps and
 * the end of a scroll both lead to select. The setters store a value and redraw so that visible
 * rows pick it up.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One scrolling column of a wheel. The row that comes to rest nearest the middle, or that is
 * tapped, becomes the selection: it is drawn with the highlight colour and background and reported
 * to the selection handler.
 */
public class WheelColumn extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private WheelSelectionHandler selectionHandler;
    private WheelTextStyle textStyle;
    private Drawable normalBackground;
    private Drawable highlightBackground;
    /**
     * Rows are gray and the selected row black until the colour setters are called.
     */
    private int itemColor = Color.GRAY;
    private int highlightColor = Color.BLACK;
    private int mode;
    /**
     * -1 means no row is selected, so no row is drawn as selected.
     */
    int selectedIndex = -1;

    public WheelColumn(Context context, int id, int mode) {
        super(context);
        setId(id);
        this.mode = mode;
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        // The column is its own scroll and click listener, so settling after a scroll and tapping
        // a row both end in select.
        setOnScrollListener(this);
        setOnItemClickListener(this);
    }

    public final void setSelectionHandler(WheelSelectionHandler handler) {
        this.selectionHandler = handler;
    }

    public final void setTextStyle(WheelTextStyle style) {
        this.textStyle = style;
        // invalidateViews rebinds the visible rows, so styleRow runs again with the new value.
        invalidateViews();
    }

    public final void setBackgrounds(Drawable normal, Drawable highlight) {
        this.normalBackground = normal;
        this.highlightBackground = highlight;
        invalidateViews();
    }

    public final void setItemColor(int color) {
        this.itemColor = color;
        invalidateViews();
    }

    public final void setHighlightColor(int color) {
        this.highlightColor = color;
        invalidateViews();
    }

    /**
     * 2000 draws each row on the normal background, 2001 leaves the rows bare on the wheel's frame.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        invalidateViews();
    }

    /**
     * Called by the adapter for each row it binds.
     */
    final void styleRow(TextView row, int position) {
        if (this.textStyle != null) {
            this.textStyle.applyTo(row);
        }
        boolean selected = position == this.selectedIndex;
        row.setTextColor(selected ? this.highlightColor : this.itemColor);
        // The selected row always takes the highlight background, even when it is null. Other rows
        // take the normal background only in mode 2000.
        Drawable background = selected ? this.highlightBackground : (this.mode == 2000 ? this.normalBackground : null);
        // Each row gets its own Drawable from the shared constant state instead of sharing one
        // object.
        row.setBackgroundDrawable(background == null ? null : background.getConstantState().newDrawable());
    }

    /**
     * Selects the row at position, brings it to the middle and reports it.
     */
    public final void select(int position) {
        // Positions outside the adapter's range, or a missing adapter, are ignored with no
        // callback.
        if (position < 0 || getAdapter() == null || position >= getAdapter().getCount()) {
            return;
        }
        this.selectedIndex = position;
        View first = getChildAt(0);
        int rowHeight = first != null ? first.getHeight() : 0;
        // The top offset centres the row, using the first child's height for every row: a 300 px
        // column with 60 px rows gives (300-60)/2 = 120. With no children the offset is 150.
        setSelectionFromTop(position, (getHeight() - rowHeight) / 2);
        invalidateViews();
        if (this.selectionHandler != null) {
            this.selectionHandler.onSelection(this, (WheelItem) getAdapter().getItem(position));
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll that has come to rest picks a row.
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int middle = getHeight() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distance from the child's centre to the middle: with middle 150, a child spanning
            // 100 to 160 has centre 130, so the distance is 20. Because the comparison is strict,
            // a tie keeps the earlier child.
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                // A child index is converted to an adapter position by adding the first visible
                // position.
                best = getFirstVisiblePosition() + i;
            }
        }
        // Settling on the row that is already selected does not report it again.
        if (best != this.selectedIndex) {
            select(best);
        }
    }

    /**
     * The interface requires this method; only the idle state is used.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
