/*
 * Stops the recording when the recorder reports info code 800, the maximum-duration limit; other
 * info events are ignored.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

final class RecorderInfoListener
  implements MediaRecorder.OnInfoListener
{
  private CameraVideoView recordingView;
  
  RecorderInfoListener(CameraVideoView registeredVideoView)
  {
    recordingView = registeredVideoView;
  }
  
  @Override
  public final void onInfo(MediaRecorder mr, int what, int extra)
  {
    if (what == 800)
    {
      recordingView.cancelTimer();
      recordingView.stopRecording();
    }
  }
}
