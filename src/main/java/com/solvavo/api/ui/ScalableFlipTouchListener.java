package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends every touch on the scalable flipper to its gesture detector and returns the detector's
 * result.
 */
final class ScalableFlipTouchListener
    implements View.OnTouchListener
{
    /**
     * Handler for flip container.
     */
    private ScalableFlipLayout flipper;

    /**
     * Constructor that aliases the flipper passed in.
     * @param flipper The flipper to reference.
     */
    ScalableFlipTouchListener(ScalableFlipLayout flipper)
    {
        this.flipper = flipper;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Relies on the flipper's detector being built before this listener is attached, which the
        // constructor ensures.
        return flipper.gestureDetector.onTouchEvent(event);
    }
}
