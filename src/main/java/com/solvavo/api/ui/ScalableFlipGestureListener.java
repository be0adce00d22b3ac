/*
 * Turns gestures from a GestureDetector into page changes and background swaps on a
 * ScalableFlipLayout, reading its package-visible fields directly. onDown records the touch X and
 * shows the focus background. onScroll flips one page when the movement between scroll events
 * passes swipeThreshold. onFling starts automatic flipping, and a single tap stops it and restores
 * the default background.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScalableFlipGestureListener
    extends GestureDetector.SimpleOnGestureListener
{
    /**
     * The view we handle gestures for.
     */
    private ScalableFlipLayout flipper;

    /**
     * Last X coordinate of the touch and move events processed.
     */
    private float lastX = -1000;

    /**
     * Constructor.
     * @param flipper The view handling this listener.
     */
    ScalableFlipGestureListener(ScalableFlipLayout flipper)
    {
        this.flipper = flipper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onDown(MotionEvent e)
    {
        // Resetting here makes each gesture measure from its own start, not the previous gesture's
        // end.
        lastX = e.getX();

        if (e.getAction() == MotionEvent.ACTION_DOWN)
        {
            flipper.applyBackground(flipper.focusBackground, true);
        }
        return super.onDown(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onFling(
        MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e2.getAction() == MotionEvent.ACTION_UP)
        {
            flipper.applyBackground(flipper.defaultBackground, false);
        }
        // Only horizontal speed counts: with the default threshold of 200, a fling at -250 px/s
        // starts flipping.
        if (Math.abs(velocityX) > flipper.flingThreshold)
        {
            flipper.startFlipping();
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onScroll(
        MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (e2.getAction() == MotionEvent.ACTION_MOVE)
        {
            flipper.applyBackground(flipper.focusBackground, true);
        }
        // -1000 marks no recorded position, covering a scroll that arrives before any onDown.
        if (lastX == -1000)
        {
            lastX = e2.getX();
        }
        // Positive for a leftward drag. The -= leaves lastX near the current X, so only the latest
        // whole-pixel movement counts.
        int adjustedX =
            (int)(lastX - e2.getX());
        lastX -= adjustedX;

        if ((adjustedX < 0) && (-adjustedX) > flipper.swipeThreshold)
        {
            flipper.setForward(false);
            flipper.showPrevious();
            // Re-anchoring to the exact float X drops the fraction lost by truncation.
            lastX = e2.getX();
        }
        else if (adjustedX > flipper.swipeThreshold)
        {
            // Setting forward first makes the overridden showNext call super.showNext.
            flipper.setForward(true);
            flipper.showNext();
            lastX = e2.getX();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        if (e.getAction() == MotionEvent.ACTION_UP)
        {
            flipper.applyBackground(flipper.defaultBackground, false);
        }
        // Halts automatic flipping that an earlier fling started.
        flipper.stopFlipping();
        return false;
    }
}
