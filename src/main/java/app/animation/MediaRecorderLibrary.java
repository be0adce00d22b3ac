/*
 * Maps script calls startRecording, stopRecording and releaseMedia, by index 0 to 2, onto the
 * RecorderObject given as the first argument, which createInstance builds when a script constructs
 * a recorder. Calls without an object do nothing, and execute always returns null.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;

public final class MediaRecorderLibrary extends JSLibrary {
   /**
    * Static and overwritten by each constructor.
    */
   private static String[] methodNames;

   public final Object[] execute(int methodIndex, Object[] args) {
      RecorderObject recorder = null;
      if (args != null && args.length != 0) {
         recorder = (RecorderObject)args[0];
      }

      if (recorder != null) {
         switch(methodIndex) {
         case 0:
            recorder.startRecording();
            break;
         case 1:
            recorder.stopRecording();
            break;
         case 2:
            recorder.release();
         }
      }

      return null;
   }

   public final String getNameSpace() {
      return "kony.media";
   }

   public final Object createInstance(Object[] args, long handle) {
      return new RecorderObject(args, handle);
   }

   public final String[] getMethods() {
      return methodNames;
   }

   public MediaRecorderLibrary() {
      String[] names = new String[]{"startRecording", "stopRecording", "releaseMedia"};
      methodNames = names;
   }
}
