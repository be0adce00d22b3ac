package com.solvavo.api.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class to detect fling and tap events on the pager.
 * 
 */
@SuppressWarnings("deprecation")
final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Pager instance.
     */
    private ListBase pager;

    /**
     * Constructor.
     * 
     * @param pager
     *            pager instance
     */
    PageGestureListener(final ListBase pager) {
        this.pager = pager;
    }

    /**
     * Finds index of page at the specified co-ordinates.
     * 
     * @param x
     *            x-co-ordinate of the point
     * @param increment
     *            iterate up or down page list values
     * @return index of the page at the specified point
     */
    private int findPageAt(final int x, final int increment) {
        int start = 0;
        int end = 0;
        int page = -1;
        Matrix matrix = new Matrix();
        RectF rect = new RectF();
        RectF translateRect = new RectF();
        // Any increment other than 1 or -1 leaves start and end at 0 and the loop never runs, so
        // -1 is returned.
        if (increment == 1) {
            start = pager.currentIndex + 1;
            end = pager.getChildCount() - 1;
        } else if (increment == -1) {
            start = pager.currentIndex - 1;
            end = 0;
        }

        // Loop through all views
        for (int i = start; (increment == 1 && i <= end) ||
                (increment == -1 && i >= end); ) {

            // Get view instance
            View view = pager.getChildAt(i);

            // Get view bounds
            rect.left = 0;
            rect.top = 0;
            rect.right = view.getWidth();
            rect.bottom = view.getHeight();

            // Check if view bounds have been transformed
            // in animation mode
            pager.transformChild(view, matrix);
            matrix.mapRect(translateRect, rect);

            // X-co-ordinate is within view bounds
            if (x > view.getLeft() + translateRect.left && x < view.getRight()
                    + translateRect.right - rect.right) {

                page = i;
                break;

            } else {
                // Reset objects to initial values and continue with next view
                translateRect.setEmpty();
                rect.setEmpty();
                matrix.reset();

                if (increment == 1) {
                    i++;
                } else if (increment == -1) {
                    i--;
                }
            }
        }

        return page;
    }

    /**
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onFling(android.view.MotionEvent, android.view.MotionEvent,
     *      float, float)
     */
    @Override
    public final boolean onFling(final MotionEvent e1,
            final MotionEvent e2, final float velocityX,
            final float velocityY) {

        // Start a horizontal fling unless the pager is already in fling state
        if (pager.scrollState != 770) {
            pager.scrollState = 770;
            Message message = Message.obtain();
            message.arg1 = 0;
            message.what = 1039;
            // Only horizontal velocity is used; the x range is unbounded and y is pinned to 0.
            pager.scroller.fling(0, 0, (int) velocityX,
                    0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
            // The handler message with what 1039 drives the fling animation after the scroller
            // starts.
            pager.handler.sendMessage(message);
        }

        return true;
    }

    /**
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {

        if (pager.scrollState != 770) {
            // Despite its name this holds the tap x-coordinate in pixels.
            int pageIndex = (int) event.getX();
            boolean scroll = false;
            int direction = 0;

            int activeIndex = pager.currentIndex;
            View view = pager.getChildAt(activeIndex);
            int page = pager.pageOffset;

            // Taps to the right of the current page search forward, taps to the left search
            // backward; a tap on the page itself does neither.
            if (pageIndex > view.getRight()) {

                // Determine next page at x-coordinate
                int target = findPageAt(pageIndex, 1);
                if (target != -1) {

                    // Skip the difference between next page and current page
                    page = pager.pageOffset + target - activeIndex;

                    if (pager.circular && page >= pager.rowCount) {
                        page = page % pager.rowCount;
                    }
                    scroll = true;
                    direction = -1;
                }
            } else if (pageIndex < view.getLeft()) {

                // Determine next page at x-coordinate
                int target = findPageAt(pageIndex, -1);
                if (target != -1) {

                    int diff = activeIndex - target;
                    page = pager.pageOffset - diff;

                    // Adding whole multiples of rowCount before the modulo keeps the result
                    // non-negative; with pageOffset 1, diff 3, rowCount 10, page -2 becomes 8.
                    if ((pager.circular && page < 0) || page >= pager.rowCount) {
                        page = page + ((int) Math.ceil((double) diff
                                / (double) pager.rowCount)) * pager.rowCount;
                        page = page % pager.rowCount;
                    }

                    scroll = true;
                    direction = 1;
                }
            }

            if (scroll) {

                // Scroll to next page
                pager.scrollToPage(page, true, direction);
            } else if (pager.pageScrollListener != null) {

                // Tap did not hit another page, report the current page
                pager.pageScrollListener.onPositionClicked(page);
            }

        }
        return true;
    }
}
