/*
 * Tracks device rotation and converts it into the recorder's orientation hint for the current
 * camera. Updates are skipped for unknown orientation (-1) or an unchanged rounded angle.
 * prepareRecorder disables the listener, so the hint is fixed for each recording.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

final class RecorderOrientationListener
  extends OrientationEventListener
{
  private CameraVideoView recordingView;
  
  public RecorderOrientationListener(CameraVideoView registeredVideoView, Context context)
  {
    super(context);
    recordingView = registeredVideoView;
  }
  
  @Override
  public final void onOrientationChanged(int orientation)
  {
    if (orientation == -1) {
      return;
    }
    // round to the nearest multiple of 90 degrees
    int rounded = (orientation + 45) / 90 * 90;
    if (rounded == recordingView.mOrientation) {
      return;
    }
    recordingView.mOrientation = rounded;
    
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(recordingView.cameraId, info);
    int rotation;
    // Facing 1 is the front camera, whose rotation runs opposite: a sensor at 270 held at 90 gives
    // (270 - 90 + 360) % 360 = 180, while a back sensor at 90 gives (90 + 90) % 360 = 180.
    if (info.facing == 1) {
      rotation = (info.orientation - rounded + 360) % 360;
    } else {
      rotation = (rounded + info.orientation) % 360;
    }
    recordingView.orientationHint = rotation;
  }
}
