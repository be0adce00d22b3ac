/*
 * Turns pinch gestures on the camera preview into camera zoom. Each scale event combines the
 * detector's factor with the owner's whole-number scale, then clamps the result to the owner's
 * minimum and maximum. Only when the result differs does it map it linearly onto 0 to maxZoom and
 * push it to the camera parameters. onScaleBegin accepts every gesture and onScaleEnd does
 * nothing, so all the state lives in owner.currentScale.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

/**
 * Class to handle pinch-zoom events.
 * 
 */
@SuppressWarnings("deprecation")
final class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    /** Instance of CameraPreview view. */
    private CameraPreview owner;

    /**
     * Constructor.
     * 
     * @param owner
     *            CameraPreview instance
     */
    private ZoomGestureListener(final CameraPreview owner) {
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
    ZoomGestureListener(final CameraPreview owner, final byte unused) {
        // The byte parameter only selects this package-visible constructor, which delegates to the
        // private one.
        this(owner);
    }

    /**
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#
     *      onScaleBegin(android.view.ScaleGestureDetector)
     */
    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Returning true lets the detector go on delivering onScale calls for this gesture.
        return true;
    }

    /**
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener
     *      #onScaleEnd(android.view.ScaleGestureDetector)
     */
    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        return;
    }

    /**
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener
     *      #onScale(android.view.ScaleGestureDetector)
     */
    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        float currentScale = detector.getScaleFactor();
        currentScale *= owner.currentScale * currentScale;
        // Truncating to a whole number means small pinches change nothing until the product
        // reaches the next integer.
        currentScale = (int) currentScale;
        float deltaScale = currentScale;
        deltaScale = Math.max(owner.minScale, deltaScale);
        deltaScale = Math.min(owner.maxScale, deltaScale);
        // An unchanged scale skips the camera call.
        if (deltaScale != owner.currentScale) {
            float cfinal = (deltaScale - owner.minScale);
            float dif2 = (owner.maxScale - owner.minScale);
            owner.currentScale = (int) deltaScale;
            float dif = (owner.maxZoom - 0);
            // With minScale 1, maxScale 10 and maxZoom 30, a scale of 4 gives 3 * 30 / 9 = 10.
            int currentzoom = (int) (0 + cfinal * dif / dif2);
            owner.cameraParams.setZoom(currentzoom);
            // The zoom applies only once the parameters are written back to the camera.
            owner.camera.setParameters(owner.cameraParams);
        }
        // Returning true marks the event handled, so the next scale factor is measured from this
        // event.
        return true;
    }
}
