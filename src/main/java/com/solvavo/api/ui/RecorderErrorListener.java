/*
 * Turns any MediaRecorder error, whatever its codes, into the view's recording-failed path.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

final class RecorderErrorListener
  implements MediaRecorder.OnErrorListener
{
  private CameraVideoView recordingView;
  
  RecorderErrorListener(CameraVideoView registeredVideoView)
  {
    recordingView = registeredVideoView;
  }
  
  @Override
  public final void onError(MediaRecorder mr, int what, int extra)
  {
    recordingView.onRecordingFailed();
  }
}
