/*
 * Routes script calls on a media player to the MediaObject passed as the first argument, after
 * checking and converting the extra arguments. The runtime passes an index into the method name
 * array, and createInstance builds the MediaObject when a script constructs one. execute always
 * returns null, and does nothing when no object is passed.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaPlayerLibrary extends JSLibrary {
   /**
    * Static, so each new instance overwrites the names all instances return.
    */
   private static String[] methodNames;

   public final Object createInstance(Object[] args, long handle) {
      return new MediaObject(args, handle);
   }

   public final Object[] execute(int methodIndex, Object[] args) {
      MediaObject media = null;
      if (args != null && args.length != 0) {
         media = (MediaObject)args[0];
      }

      if (media != null) {
         LuaTable callbacks;
         Object onProgress;
         Object onCompleted;
         Object onFailed;
         Object parsed;
         LuaError error;
         switch(methodIndex) {
         // A repeat count is optional and defaults to 1; the number is truncated toward zero and a
         // negative result becomes -1, so 2.7 plays with 2 and -5 with -1.
         case 0:
            int repeatCount;
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
               // A null from coerce is treated as an invalid number.
               parsed = LuaValues.coerce(args[1], 1);
               if (parsed == null) {
                  throw new LuaError(100, "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");
               }

               repeatCount = (int)(double)(Double)parsed;
               if (repeatCount < 0) {
                  repeatCount = -1;
               }

               media.play(repeatCount);
            } else {
               repeatCount = 1;
               media.play(repeatCount);
            }
            break;
         case 1:
            media.pause();
            break;
         case 2:
            media.stop();
            break;
         // Unlike play, seek requires its argument; its seconds are truncated, so 12.9 seeks to
         // 12.
         case 3:
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
               parsed = LuaValues.coerce(args[1], 1);
               if (parsed == null) {
                  throw new LuaError(100, "Error", "Invalid position Object  passed to seek,Expected:Type-Double");
               }

               int seconds = (int)(double)(Double)parsed;
               media.seek(seconds);
            } else {
               error = new LuaError(100, "Error", "Seek Seconds not  passed to seek API");
               throw error;
            }
            break;
         case 4:
            media.release();
            break;
         // Without an options table the call is silently ignored; each of the three callbacks may
         // be nil, and any other non-Function value throws before any callback is stored.
         case 5:
            if (args.length > 1 && args[1] != null && args[1] instanceof LuaTable) {
               callbacks = (LuaTable)args[1];
               onProgress = callbacks.getTable("onProgressCallBack");
               onCompleted = callbacks.getTable("onMediaCompleted");
               onFailed = callbacks.getTable("onMediaFailed");
               if (onProgress != LuaNil.nil && !(onProgress instanceof Function)) {
                  throw new LuaError(100, "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
               }

               if (onCompleted != LuaNil.nil && !(onCompleted instanceof Function)) {
                  throw new LuaError(100, "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
               }

               if (onFailed != LuaNil.nil && !(onFailed instanceof Function)) {
                  throw new LuaError(100, "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
               }

               media.setCallbacks(onProgress, onCompleted, onFailed);
            }
         }
      }

      return null;
   }

   public final String getNameSpace() {
      return "kony.media";
   }

   public final String[] getMethods() {
      return methodNames;
   }

   /**
    * Index order must match the cases in execute: play 0, pause 1, stop 2, seek 3, releaseMedia 4,
    * setCallbacks 5.
    */
   public MediaPlayerLibrary() {
      String[] names = new String[]{"play", "pause", "stop", "seek", "releaseMedia", "setCallbacks"};
      methodNames = names;
   }
}
