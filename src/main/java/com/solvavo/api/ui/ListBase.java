/*
 * Lays adapter rows out as a horizontal strip of pages and keeps one of them centred. setAdapter
 * only resets state, and the children are built on the next onMeasure. contentOffset is the
 * strip's shift in pixels (0 or negative), and placeChildren positions every child from it
 * relative to the middle. Touches pass from onInterceptTouchEvent into onTouchEvent, which moves
 * the strip with scrollByOffset, and that picks the centred page through onCenterChanged. Animated
 * page changes are messages to handler that end in onScrollFinished; subclasses such as
 * GridViewBase override onCenterChanged, isFlinging, onDragEnded and newObserver.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal paged list: one child per adapter row, laid out in a row of equal steps, the page
 * nearest the middle being the selected one. Dragging moves the row, a fling runs on the scroller
 * and a tap on a neighbouring page scrolls to it; scroll steps run as handler messages (see
 * ScrollHandler). Scroll state 769 is idle, 770 scrolling.
 */
public abstract class ListBase extends ViewGroup {
    Adapter adapter;
    Scroller scroller;
    Handler handler;
    GestureDetector gestureDetector;
    PageScrollListener pageScrollListener;
    /**
     * selectedPosition is the page the layout centres; onCenterChanged sets currentIndex and
     * pageOffset together with it.
     */
    int selectedPosition;
    int currentIndex;
    int pageOffset;
    int rowCount;
    boolean circular;
    boolean layoutReady;
    int listMode = 769;
    int scrollState = 769;
    int scrollStep;
    /**
     * Shift of the strip in pixels: 0 puts page 0 in the middle, and -n * pageStep() puts page n
     * there.
     */
    int contentOffset;
    private int spacing;
    private DataSetObserver observer;
    private ViewRecycler recycler = new ViewRecycler(this, (byte) 0);
    private int touchSlop;
    private float lastTouchX;
    private boolean dragging;

    public ListBase(Context context) {
        super(context);
        this.scroller = new Scroller(context);
        // GridViewBase replaces handler and gestureDetector right after this constructor, so these
        // are only the defaults.
        this.handler = new ScrollHandler(this);
        this.gestureDetector = new GestureDetector(context, new PageGestureListener(this));
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 16 dp in pixels, rounded to the nearest whole pixel: at density 2 this is 32.
        this.scrollStep = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public abstract void attachToWrapper();

    public abstract void reloadData();

    public abstract void setWidgetEnabled(boolean enabled);

    public void setAdapter(Adapter adapter) {
        // The old adapter's observer is unregistered first so it stops calling into this list.
        if (this.adapter != null && this.observer != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        this.rowCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null) {
            this.recycler.setAdapter(adapter);
            this.observer = newObserver();
            adapter.registerDataSetObserver(this.observer);
        }
        // Clearing layoutReady makes the next onMeasure rebuild the children from the new adapter;
        // a null adapter leaves rowCount 0 and builds no children.
        removeAllViewsInLayout();
        this.layoutReady = false;
        requestLayout();
    }

    DataSetObserver newObserver() {
        return new AdapterObserver(this, (byte) 0);
    }

    public final void setPageScrollListener(PageScrollListener listener) {
        this.pageScrollListener = listener;
    }

    /**
     * The list takes no outer margins of its own (its wrapper does).
     */
    public void setMarginLeft(int margin) {
    }

    public void setMarginRight(int margin) {
    }

    public final void setItemSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public final void setSelection(int position) {
        scrollToPage(position, false, 0);
    }

    /**
     * Makes one child per row, reusing the views recycleViews gave back.
     */
    final void layoutChildren() {
        if (this.adapter != null) {
            for (int i = 0; i < this.rowCount; i++) {
                // getScrapView(i) offers the view that recycleViews stored under index i, so the
                // adapter can reuse it.
                View child = this.adapter.getView(i, this.recycler.getScrapView(i), this);
                LayoutParams params = child.getLayoutParams();
                // addViewInLayout with true does not request a layout itself, which is why
                // requestLayout follows the loop; rows without layout params get WRAP_CONTENT.
                addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    final void recycleViews() {
        for (int i = 0; i < getChildCount(); i++) {
            this.recycler.addScrapView(i, getChildAt(i));
        }
    }

    final void clearCache() {
        this.recycler.clear();
    }

    /**
     * The distance between the middles of two neighbouring pages.
     */
    final int pageStep() {
        View first = getChildAt(0);
        // The first child's width stands for every page, so steps stay equal only if the rows
        // measure alike; with no children the step is 0.
        return first == null ? 0 : first.getMeasuredWidth() + this.spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are rebuilt here, once after each setAdapter, because measuring needs them to
        // exist.
        if (!this.layoutReady) {
            this.layoutReady = true;
            removeAllViewsInLayout();
            layoutChildren();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED height the limit is 0, and children whose height is not fixed are
        // measured without a bound.
        int childHeightLimit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : height - getPaddingTop() - getPaddingBottom();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
            int childHeightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(childHeightLimit, childHeightLimit > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // The height wraps the tallest child plus padding, within what the parent allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout pass snaps the strip back to the selected page, dropping any part-way drag
        // offset.
        this.contentOffset = -this.selectedPosition * pageStep();
        placeChildren();
    }

    private void placeChildren() {
        int step = pageStep();
        int middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i's middle sits at middle + i * step + contentOffset: in a 400 px list with no
            // padding, 100 px children and spacing 10 (step 110), selecting page 2 gives offset
            // -220, so child 2 spans 150 to 250.
            int left = middle + i * step + this.contentOffset - child.getMeasuredWidth() / 2;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    /**
     * Moves the row by dx pixels (positive to the right, towards the first page), within its ends,
     * and selects the page nearest the middle.
     */
    final void scrollByOffset(int dx) {
        int step = pageStep();
        // The offset ranges from -(rowCount - 1) * step, which centres the last page, up to 0,
        // which centres the first.
        int min = -Math.max(0, this.rowCount - 1) * step;
        this.contentOffset = Math.max(min, Math.min(0, this.contentOffset + dx));
        placeChildren();
        // Rounding picks the nearest page: offset -170 with step 110 gives 1.55, so page 2; the
        // clamp below keeps the result at 0 when there are no rows.
        int nearest = step == 0 ? 0 : Math.round(-this.contentOffset / (float) step);
        onCenterChanged(Math.max(0, Math.min(this.rowCount - 1, nearest)));
        invalidate();
    }

    void onCenterChanged(int position) {
        this.selectedPosition = position;
        this.currentIndex = position;
        this.pageOffset = position;
    }

    /**
     * Brings the selected page to the middle, moved further by extra pixels.
     */
    final void adjustScroll(int extra) {
        // delta is the target offset minus the current one: page 2, step 110 and offset -170 give
        // -50, which brings the offset to -220.
        int delta = -this.selectedPosition * pageStep() - this.contentOffset + extra;
        if (delta != 0) {
            scrollByOffset(delta);
        }
    }

    final void transformChild(View child, Matrix matrix) {
        matrix.set(child.getMatrix());
    }

    /**
     * Goes to a page: at once, or scrolled there step by step (direction -1 towards later pages,
     * 1 towards earlier ones), in which case the listener hears of it as a click.
     */
    final void scrollToPage(int page, boolean animate, int direction) {
        // Circular lists wrap an index past the end, but a negative index stays negative under
        // Java's remainder and is rejected below.
        if (this.circular && this.rowCount > 0) {
            page = page % this.rowCount;
        }
        if (page < 0 || page >= this.rowCount) {
            return;
        }
        // Without animation, or before any child exists, the strip jumps and the listener hears of
        // the new page at once.
        if (!animate || pageStep() == 0) {
            onCenterChanged(page);
            this.contentOffset = -page * pageStep();
            placeChildren();
            if (this.pageScrollListener != null) {
                this.pageScrollListener.onPositionChanged(page);
            }
            return;
        }
        this.scrollState = 770;
        android.os.Message message = android.os.Message.obtain();
        // what carries the direction, defaulting to -1 when the target lies after the selected
        // page; arg1 carries the target page.
        message.what = direction != 0 ? direction : (page > this.selectedPosition ? -1 : 1);
        message.arg1 = page;
        message.arg2 = 1040;
        this.handler.sendMessage(message);
    }

    final void onScrollFinished() {
        // Leaving state 770 here lets drags move the strip again.
        this.scrollState = 769;
        adjustScroll(0);
        if (this.pageScrollListener != null) {
            this.pageScrollListener.onPositionChanged(this.selectedPosition);
        }
    }

    boolean isFlinging() {
        // Any message-driven scroll counts, so onTouchEvent ignores drags while one is running.
        return this.scrollState == 770;
    }

    /**
     * A drag that ended without a fling settles on the page nearest the middle.
     */
    void onDragEnded() {
        onScrollFinished();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.dragging = false;
                // The detector also sees the down here, because a child may consume the following
                // events until the gesture is intercepted.
                this.gestureDetector.onTouchEvent(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved more than the touch slop from the down point,
                // returning true takes the gesture from the children; before that, taps still
                // reach them.
                return Math.abs(event.getX() - this.lastTouchX) > this.touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event first, and its result at the up decides whether the drag
        // still needs settling.
        boolean handled = this.gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the last point the strip followed, so movement within the
                // slop adds up until dragging starts.
                int dx = (int) (event.getX() - this.lastTouchX);
                if (!this.dragging && Math.abs(dx) > this.touchSlop) {
                    this.dragging = true;
                }
                if (this.dragging && !isFlinging()) {
                    scrollByOffset(dx);
                    this.lastTouchX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles on the nearest page only when the detector did not handle the up
                // and no scroll is running.
                if (this.dragging && !handled && !isFlinging()) {
                    onDragEnded();
                }
                this.dragging = false;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
