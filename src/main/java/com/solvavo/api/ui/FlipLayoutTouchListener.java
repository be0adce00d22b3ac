package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends every touch on the flipper to its gesture detector and returns the detector's result.
 */
final class FlipLayoutTouchListener
    implements View.OnTouchListener
{
    /**
     * Handler for flip container.
     */
    private FlipLayout flipper;

    /**
     * Constructor that aliases the flipper passed in.
     * @param flipper The flipper to reference.
     */
    FlipLayoutTouchListener(FlipLayout flipper)
    {
        this.flipper = flipper;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean onTouch(View v, MotionEvent event)
    {
        // The detector is read from the flipper, so it must exist before touches arrive; the
        // constructor creates it first.
        return flipper.gestureDetector.onTouchEvent(event);
    }
}
