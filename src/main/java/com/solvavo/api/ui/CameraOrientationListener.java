package com.solvavo.api.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.solvavo.android.KonyMain;

/**
 * {@link OrientationEventListener} implementation to detect
 * orientation changes in the device and rotate the camera accordingly.
 *
 */
@SuppressWarnings("deprecation")
final class CameraOrientationListener extends OrientationEventListener {

    /**
     * Instance of {@link CameraPreview} whose orientation is
     * to be changed according to the device orientation.
     */
    private CameraPreview owner;

    /**
     * Constructor
     * @param owner instance of {@link CameraPreview}
     * @param context application context
     */
    public CameraOrientationListener(final CameraPreview owner,
            final Context context) {
        super(context);
        this.owner = owner;
    }

    /**
     * @see android.view.OrientationEventListener#onOrientationChanged(int)
     */
    @Override
    public final void onOrientationChanged(final int orientation) {

        // Orientation is reported in degrees from 0 to 359
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(owner.cameraId, info);

        // Round to the nearest multiple of 90 degrees
        final int roundedOrientation = (orientation + 45) / 90 * 90;
        int rotation;

        // The front camera is mirrored, so it rotates the opposite way
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Adding 360 keeps the remainder non-negative, since Java % can return negative
            // values.
            rotation = (info.orientation - roundedOrientation + 360) % 360;
        } else {
            rotation = (info.orientation + roundedOrientation) % 360;
        }

        // Camera parameters may not exist yet, so nothing is applied until both are set.
        if ((owner.camera == null) || (owner.cameraParams == null)) {
            return;
        }

        // Return if camera is stopped
        if (owner.stopped) {
            return;
        }

        final KonyMain activity = KonyMain.getActContext();

        if (activity != null) {
            final int rotationBand = activity.getWindowManager().
                    getDefaultDisplay().getRotation();

            // The preview is only restarted when the display rotation changed since it was last
            // recorded.
            if (rotationBand != owner.displayRotation) {

                // Get screen orientation
                final int previewRotation = owner.getDisplayOrientation();

                // A result of -1 from computeDisplayOrientation means the preview orientation is
                // left untouched.
                if (previewRotation != -1) {
                    if (owner.previewing) {
                        owner.camera.stopPreview();
                    }
                    owner.camera.setDisplayOrientation(previewRotation);
                    owner.camera.startPreview();
                    owner.previewing = true;
                }
            }
        }

        // Check if camera already has same orientation,
        // return if true
        if (owner.lastRotation == rotation) {
            return;
        }

        // Some orientation modes keep the picture rotation at 0
        if (owner.orientationMode == 6) {
            if (rotation == 90 || rotation == 270) {
                rotation = 0;
            }
        } else if (owner.orientationMode == 7) {
            if (rotation == 0 || rotation == 180) {
                rotation = 0;
            }
        }

        owner.cameraParams.setRotation(rotation);
        owner.camera.setParameters(owner.cameraParams);
        // The recorded value is the adjusted rotation, so later comparisons use what was actually
        // applied.
        owner.lastRotation = rotation;
    }
}
