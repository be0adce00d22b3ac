/*
 * Plays one media source through an asynchronously prepared MediaPlayer and reports back to script
 * callbacks. The constructor starts preparation. play either starts at once through resume or sets
 * startPending so that onPrepared starts it. resume takes audio focus before starting and runs a
 * once-a-second progress timer. pause, stop, completion, error and release cancel that timer, and
 * all but pause also give up focus. Callbacks reach the script as messages posted to the app
 * handler. release nulls the player, so later play, pause, stop and seek calls do nothing.
 */
package app.animation;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Timer;

/**
 * Java peer of a script "kony.media.Media" object: plays one file or URI with a MediaPlayer, holds
 * audio focus while playing, and posts progress (seconds), completion and failure to the script
 * callbacks.
 */
public final class MediaObject extends KonyJSObject implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   MediaPlayer mediaPlayer = null;
   /**
    * Set only by onPrepared and cleared by onError and release; resume, pause, stop and seek do
    * nothing, and getDuration reports 0, while it is false.
    */
   boolean prepared = false;
   boolean hasFocus = false;
   boolean ducked = false;
   boolean wasPlaying = false;
   boolean pausedForFocusLoss = false;
   float volume = 1.0F;
   Object progressCallback = LuaNil.nil;
   private Object completedCallback = LuaNil.nil;
   private Object failedCallback = LuaNil.nil;
   // Plays still to run after the current one; -1 loops until stopped.
   private int remainingPlays = 0;
   /**
    * Records a play made before preparation finished; onPrepared consumes it, and stop and release
    * cancel it.
    */
   private boolean startPending = false;
   private Timer progressTimer = null;
   private PlayerFocusListener focusListener = null;
   private AudioFocusHelper audioHelper = null;

   public MediaObject(Object[] args, long handle) {
      this.setJSObject(handle);
      this.audioHelper = new AudioFocusHelper(KonyMain.getAppContext());
      this.focusListener = new PlayerFocusListener(this);
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.setOnCompletionListener(this);
      this.mediaPlayer.setOnErrorListener(this);
      try {
         // A FileObject is played from its absolute path and anything else is cast to a string and
         // parsed as a URI; a failed cast is caught below like any open error.
         if (args[0] instanceof FileObject) {
            this.mediaPlayer.setDataSource(((FileObject)args[0]).getFile().getAbsolutePath());
         } else {
            this.mediaPlayer.setDataSource(KonyMain.getAppContext(), Uri.parse((String)args[0]));
         }
         this.mediaPlayer.prepareAsync();
      } catch (Exception e) {
         // The half-built player is released before the error is thrown, so no native player is
         // left behind.
         this.mediaPlayer.release();
         this.mediaPlayer = null;
         throw new LuaError(100, "Error", "Unable to open the media: " + e.getMessage());
      }
   }

   static int currentPosition(MediaObject player) {
      // Whole seconds by integer division, e.g. 2999 ms gives 2.
      return player.mediaPlayer.getCurrentPosition() / 1000;
   }

   static void postProgress(MediaObject player, Object callback, int position) {
      postCallback(callback, Double.valueOf((double)position));
   }

   private static void postCallback(Object callback, Object value) {
      // Null and nil callbacks are skipped. The callback travels as msg.obj with what 1; a
      // non-null value must be Serializable and goes under key0, while completion passes null and
      // leaves the bundle empty.
      if (callback != null && callback != LuaNil.nil) {
         Message msg = Message.obtain();
         msg.what = 1;
         msg.obj = callback;
         Bundle bundle = new Bundle(1);
         if (value != null) {
            bundle.putSerializable("key0", (java.io.Serializable)value);
         }
         msg.setData(bundle);
         KonyMain.getHandler().sendMessage(msg);
      }
   }

   public final Integer getDuration() {
      // e.g. 185400 ms gives 185.
      return Integer.valueOf(this.prepared ? this.mediaPlayer.getDuration() / 1000 : 0);
   }

   public final void setCallbacks(Object onProgress, Object onCompleted, Object onFailed) {
      this.progressCallback = onProgress;
      this.completedCallback = onCompleted;
      this.failedCallback = onFailed;
   }

   /**
    * repeatCount is the number of plays; -1 loops until stop.
    */
   public final void play(int repeatCount) {
      if (this.mediaPlayer != null) {
         // Worked: play(3) leaves 2 replays for onCompletion and play(1) leaves none; a negative
         // count gives -1 and turns on the player's own looping.
         this.remainingPlays = repeatCount < 0 ? -1 : repeatCount - 1;
         this.mediaPlayer.setLooping(repeatCount < 0);
         if (this.prepared) {
            this.resume();
         } else {
            this.startPending = true;
         }
      }
   }

   final void resume() {
      // The isPlaying check keeps a repeated play from restarting a running player. Focus is
      // requested only when not already held, so pause and resume keep it; when it is refused, the
      // failure callback is told and playback does not start.
      if (this.mediaPlayer != null && this.prepared && !this.mediaPlayer.isPlaying()) {
         if (!this.hasFocus) {
            this.hasFocus = AudioFocusHelper.requestAudioFocus(this.focusListener, 3, 1);
         }
         if (this.hasFocus) {
            this.mediaPlayer.start();
            this.startProgress();
         } else {
            postCallback(this.failedCallback, "Audio Focus not Granted");
         }
      }
   }

   public final void pause() {
      if (this.mediaPlayer != null && this.prepared && this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.pause();
         this.stopProgress();
      }
   }

   /**
    * Stops playing and rewinds, so a later play starts from the beginning.
    */
   public final void stop() {
      this.startPending = false;
      if (this.mediaPlayer != null && this.prepared) {
         // Going through pause also cancels the progress timer; focus is given up even when the
         // player was never prepared.
         this.pause();
         this.mediaPlayer.seekTo(0);
      }
      this.giveUpFocus();
   }

   public final void seek(int seconds) {
      if (this.mediaPlayer != null && this.prepared) {
         this.mediaPlayer.seekTo(seconds * 1000);
      }
   }

   public final void release() {
      this.stopProgress();
      this.giveUpFocus();
      if (this.mediaPlayer != null) {
         this.mediaPlayer.release();
         this.mediaPlayer = null;
      }
      this.prepared = false;
      this.startPending = false;
   }

   private void giveUpFocus() {
      if (this.hasFocus) {
         AudioFocusHelper.abandonAudioFocus(this.focusListener);
         this.hasFocus = false;
      }
   }

   private void startProgress() {
      // The old timer is cancelled first so only one ticks; the first tick comes after one second,
      // then one each second.
      this.stopProgress();
      this.progressTimer = new Timer();
      this.progressTimer.schedule(new ProgressTimerTask(this), 1000L, 1000L);
   }

   private void stopProgress() {
      if (this.progressTimer != null) {
         this.progressTimer.cancel();
         this.progressTimer = null;
      }
   }

   public final void onPrepared(MediaPlayer player) {
      this.prepared = true;
      // A play requested before preparation finished is started here.
      if (this.startPending) {
         this.startPending = false;
         this.resume();
      }
   }

   public final void onCompletion(MediaPlayer player) {
      // A counted repeat rewinds and restarts while keeping focus and the timer; after the last
      // play the timer stops, focus is given up and the completion callback fires.
      if (this.remainingPlays > 0) {
         this.remainingPlays--;
         this.mediaPlayer.seekTo(0);
         this.mediaPlayer.start();
      } else {
         this.stopProgress();
         this.giveUpFocus();
         postCallback(this.completedCallback, null);
      }
   }

   public final boolean onError(MediaPlayer player, int what, int extra) {
      this.stopProgress();
      this.giveUpFocus();
      // Clearing prepared blocks further player calls; returning true marks the error handled, so
      // MediaPlayer does not also call onCompletion.
      this.prepared = false;
      postCallback(this.failedCallback, what == 100 ? "MEDIA_ERROR_SERVER_DIED" : "MEDIA_ERROR_UNKNOWN");
      return true;
   }
}
