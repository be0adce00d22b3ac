/*
 * Toggles recording on each click of the record button, reading the view's recording flag to
 * choose stop or start.
 */
package com.solvavo.api.ui;

import android.view.View;

final class RecordButtonClickListener
  implements View.OnClickListener
{
  private CameraVideoView camera;
  
  RecordButtonClickListener(CameraVideoView camera)
  {
    this.camera = camera;
  }
  
  @Override
  public final void onClick(View v)
  {
    if (camera.recording) {
      camera.stopRecording();
    } else {
      camera.startRecording();
    }
  }
}
