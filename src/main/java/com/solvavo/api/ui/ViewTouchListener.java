package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Class to detect ontouch events.
 * 
 */
@SuppressWarnings("deprecation")
final class ViewTouchListener implements View.OnTouchListener {
    
    /**
     * CameraPreview instance
     */
    private CameraPreview owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            CameraPreview instance
     */
    ViewTouchListener(final CameraPreview owner) {
        this.owner = owner;
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     *      android.view.MotionEvent)
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        boolean result = false;
        // Returning true from this listener consumes the touch, so the view sees it handled
        // whenever either detector accepted it.
        if (owner.gestureDetector != null) {
            result = owner.gestureDetector.onTouchEvent(event);
        }
        // The scale detector is only fed while zoom is on, and its result is ORed in after the
        // call so it still runs when the gesture detector already returned true.
        if (owner.zoomEnabled && owner.scaleDetector != null) {
            // Both detectors always receive the event
            result = owner.scaleDetector.onTouchEvent(event) || result;
        }
        return result;
    }
}
