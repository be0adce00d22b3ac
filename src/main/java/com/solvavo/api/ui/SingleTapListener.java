package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Class to detect single tap events.
 * 
 */
@SuppressWarnings("deprecation")
final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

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
    private SingleTapListener(final CameraPreview owner) {
        this.owner = owner;
    }

    /**
     * Constructor.
     * 
     * @param owner
     *            CameraPreview instance
     * @param unused
     *            not used
     */
    SingleTapListener(final CameraPreview owner, final byte unused) {
        // The byte argument is ignored; it only forwards to the private constructor.
        this(owner);
    }

    /**
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public final boolean onDown(final MotionEvent event) {
        // Returning true from onDown is required, otherwise GestureDetector stops tracking the
        // gesture and onSingleTapUp never fires.
        return true;
    }

    /*
     * @see android.view.GestureDetector.SimpleOnGestureListener#
     * onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public final boolean onSingleTapUp(final MotionEvent event) {
        // Taps while the camera is stopped still consume the event but trigger no focus.
        if (!owner.stopped) {
            owner.tapToFocus();
        }
        return true;
    }
}
