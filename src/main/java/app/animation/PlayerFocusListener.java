/*
 * Applies audio focus changes to one MediaObject by updating its flags and pausing, resuming or
 * muting it.
 */
package app.animation;

import android.media.AudioManager;

final class PlayerFocusListener implements AudioManager.OnAudioFocusChangeListener {
   private MediaObject player;

   public final void onAudioFocusChange(int focusChange) {
      switch(focusChange) {
      // Duckable loss mutes playback and sets ducked so a gain restores the stored volume.
      case -3:
         this.player.hasFocus = false;
         this.player.ducked = true;
         this.player.mediaPlayer.setVolume(0.0F, 0.0F);
         break;
      // Transient loss: whether it was playing is remembered so a gain resumes it only if it was.
      case -2:
         this.player.hasFocus = false;
         this.player.wasPlaying = this.player.mediaPlayer.isPlaying();
         this.player.pausedForFocusLoss = true;
         this.player.pause();
         break;
      // Permanent loss pauses without setting pausedForFocusLoss, so a gain will not resume.
      case -1:
         this.player.hasFocus = false;
         this.player.pause();
         break;
      case 1:
         this.player.hasFocus = true;
         if (this.player.prepared) {
            if (this.player.pausedForFocusLoss) {
               if (this.player.wasPlaying) {
                  this.player.resume();
               }

               this.player.pausedForFocusLoss = false;
            }

            if (this.player.ducked) {
               this.player.mediaPlayer.setVolume(this.player.volume, this.player.volume);
               this.player.ducked = false;
            }
         }
      }

   }

   PlayerFocusListener(MediaObject player) {
      this.player = player;
   }
}
