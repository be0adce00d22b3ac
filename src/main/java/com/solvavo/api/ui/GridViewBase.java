package com.solvavo.api.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Paged row of items (see ListBase) whose scrolling runs on GridScrollHandler and whose taps are read
 * by PagerGestureListener. scrollFlags tells the running scroll: 2 none, 4 step by step to an
 * index, 8 a fling, 16 a scroll to a target. The selection is reported to a slider listener:
 * onValueChanged when a scroll ends on an index, onValueChanging when the selected item is tapped.
 */
public abstract class GridViewBase extends ListBase {
    /**
     * Told the index a scroll ended on.
     */
    interface IndexListener {
        void onIndexReached(int index);

        void onDynamicIndexReached(int index);
    }

    /**
     * Told the position of a tapped item.
     */
    interface ItemClickCallback {
        void onItemClick(int position);
    }

    /**
     * The handler tests single bits of this value, so 2 makes every scroll case return at once.
     */
    int scrollFlags = 2;
    /**
     * Pixel step per row for the step-by-step scroll. It is taken from pageStep when such a scroll
     * starts.
     */
    int rowHeight;
    int selectedChild;
    IndexListener scrollListener;
    ItemClickCallback itemClickListener;

    public GridViewBase(Context context) {
        super(context);
        // Created here, so scroll messages are handled on the thread that builds the view.
        this.handler = new GridScrollHandler(this);
        this.gestureDetector = new GestureDetector(context, new PagerGestureListener(this));
    }

    /**
     * The grid is its own view; subclasses that wrap it in a container place it there.
     */
    @Override
    public void attachToWrapper() {
    }

    @Override
    public void reloadData() {
        if (this.adapter instanceof BaseAdapter) {
            ((BaseAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setWidgetEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    DataSetObserver newObserver() {
        return new GridAdapterObserver(this);
    }

    public final void setValueChangeListener(final SliderListener listener) {
        this.scrollListener = new IndexListener() {
            public void onIndexReached(int index) {
                listener.onValueChanged(index);
            }

            public void onDynamicIndexReached(int index) {
                listener.onValueChanged(index);
            }
        };
        this.itemClickListener = new ItemClickCallback() {
            public void onItemClick(int position) {
                listener.onValueChanging(position);
            }
        };
    }

    public final void applySpacing(int spacing, boolean inDp) {
        // Rounds dp to the nearest pixel. For example, 5dp at density 1.5 gives 7.5, plus 0.5 is
        // 8.
        setItemSpacing(inDp ? (int) (spacing * getContext().getResources().getDisplayMetrics().density + 0.5f) : spacing);
    }

    public final void setSelection(int position, boolean animate) {
        access$1700(this, position, animate, 0);
    }

    /**
     * Goes to a position: at once, or step by step (direction -1 towards later items, 1 towards
     * earlier ones), after which the index listener is told.
     */
    static void access$1700(GridViewBase grid, int position, boolean animate, int direction) {
        // Out-of-range positions are ignored. With no rows, this includes every position.
        if (position < 0 || position >= grid.rowCount) {
            return;
        }
        // A pageStep of 0 would give zero-sized steps that never reach the target, so the jump is
        // made at once.
        if (!animate || grid.pageStep() == 0) {
            grid.onCenterChanged(position);
            grid.adjustScroll(0);
            grid.notifyScrollEnd();
            return;
        }
        grid.rowHeight = grid.pageStep();
        grid.scrollFlags = 4;
        Message message = Message.obtain();
        message.what = direction != 0 ? direction : (position > grid.currentIndex ? -1 : 1);
        message.arg1 = position;
        // The first step is queued rather than run, so the move starts on the next pass of the
        // message loop.
        grid.handler.sendMessage(message);
    }

    @Override
    void onCenterChanged(int position) {
        super.onCenterChanged(position);
        // Kept in step with every centre change, including the clamp in refreshRows.
        this.selectedChild = position;
    }

    final void moveBy(int delta) {
        scrollByOffset(delta);
    }

    final void getChildMatrix(View child, Matrix matrix) {
        transformChild(child, matrix);
    }

    final void setScrollState(int state) {
        this.scrollState = state;
    }

    /**
     * Ends a fling: settles on the item nearest the middle and tells the index listener.
     */
    final void finishBackToTop() {
        // The flags are cleared before the listener is told, so a scroll the listener starts is
        // not undone here.
        this.scrollFlags = 2;
        setScrollState(0);
        if (this.scrollListener != null) {
            this.scrollListener.onIndexReached(this.currentIndex);
        }
        notifyScrollEnd();
    }

    /**
     * Centres the item the scroll ended on and makes it the selection.
     */
    final void notifyScrollEnd() {
        adjustScroll(0);
        // The selection takes currentIndex as it stands after adjustScroll.
        this.selectedPosition = this.currentIndex;
        invalidate();
    }

    final void resetFixedViews() {
        recycleViews();
    }

    /**
     * Keeps the selection within the rows the adapter now has.
     */
    final void refreshRows() {
        // With no rows, last is 0, so an empty adapter clamps the index to 0, not -1.
        int last = Math.max(0, this.rowCount - 1);
        if (this.currentIndex > last) {
            onCenterChanged(last);
        }
    }

    @Override
    boolean isFlinging() {
        // True only while the bit-8 scroll runs; the other scroll modes do not count.
        return (this.scrollFlags & 8) == 8;
    }

    @Override
    void onDragEnded() {
        // A drag ends the same way as that scroll: state 0, listener told, selection settled.
        finishBackToTop();
    }
}
