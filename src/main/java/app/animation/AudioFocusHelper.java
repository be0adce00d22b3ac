/*
 * Keeps one AudioManager in a static field, set by the constructor, and wraps requesting and
 * abandoning audio focus; abandoning does nothing until an instance exists.
 */
package app.animation;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper {
   private static AudioManager audioManager = null;

   public static void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
      if (audioManager != null) {
         audioManager.abandonAudioFocus(listener);
      }

   }

   public static boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
      // A result of 1 is a granted request.
      return audioManager.requestAudioFocus(listener, 3, 1) == 1;
   }

   public AudioFocusHelper(Context context) {
      audioManager = (AudioManager)context.getSystemService("audio");
   }
}
