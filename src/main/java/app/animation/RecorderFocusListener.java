/*
 * Updates a RecorderObject's focusGranted flag on focus changes; a duckable loss only clears the
 * flag, while a transient or permanent loss also stops the recording, and a gain sets it again.
 */
package app.animation;

import android.media.AudioManager;

final class RecorderFocusListener implements AudioManager.OnAudioFocusChangeListener {
   private RecorderObject recorder;

   public final void onAudioFocusChange(int focusChange) {
      switch(focusChange) {
      case -3:
         this.recorder.focusGranted = false;
         break;
      case -2:
      case -1:
         this.recorder.focusGranted = false;
         this.recorder.stopRecording();
         break;
      case 1:
         this.recorder.focusGranted = true;
      }

   }

   RecorderFocusListener(RecorderObject recorder) {
      this.recorder = recorder;
   }
}
