package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns drags into single-image steps, flings into automatic flipping and taps into stopping,
 * while switching the focused and default backgrounds.
 */
final class FlipLayoutGestureListener
    extends GestureDetector.SimpleOnGestureListener
{
    /**
     * The view we handle gestures for.
     */
    private FlipLayout flipper;

    /**
     * Last X coordinate of the touch and move events processed.
     */
    private float lastX = -1000;

    /**
     * Constructor.
     * @param flipper The view handling this listener.
     */
    FlipLayoutGestureListener(FlipLayout flipper)
    {
        this.flipper = flipper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onDown(MotionEvent e)
    {
        lastX = e.getX();

        if (e.getAction() == MotionEvent.ACTION_DOWN)
        {
            flipper.applyBackground(flipper.focusBackground, true);
        }
        // Result comes from the base class, which returns false for onDown.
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
        // Fling speed is compared in pixels per second, in either direction.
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
        // Falls back to the current position if no onDown came first.
        if (lastX == -1000)
        {
            lastX = e2.getX();
        }
        // Positive when dragging left. Assigning lastX -= adjustedX sets lastX to about the
        // current X, so each scroll measures only the latest movement, truncated to whole pixels.
        int adjustedX =
            (int)(lastX - e2.getX());
        lastX -= adjustedX;

        if ((adjustedX < 0) && (-adjustedX) > flipper.swipeThreshold)
        {
            flipper.setForward(false);
            flipper.showPrevious();
            // Baseline resets after a step so one long drag moves one image per threshold crossed.
            lastX = e2.getX();
        }
        else if (adjustedX > flipper.swipeThreshold)
        {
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
        // A tap halts any automatic flipping started by a fling.
        flipper.stopFlipping();
        return false;
    }
}
