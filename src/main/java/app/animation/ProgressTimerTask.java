/*
 * On each timer tick, reports the player's current position to its progress callback while it is
 * playing and the last reported position is below the duration captured at construction.
 */
package app.animation;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
   private MediaObject player;
   private int maxPosition;
   private int position = 0;

   public final void run() {
      if (this.player.mediaPlayer != null && this.player.mediaPlayer.isPlaying() && this.position < this.maxPosition) {
         this.position = MediaObject.currentPosition(this.player);
         MediaObject.postProgress(this.player, this.player.progressCallback, this.position);
      }

   }

   ProgressTimerTask(MediaObject player) {
      this.maxPosition = player.getDuration().intValue();
      this.player = player;
   }
}
