/*
 * Exposes upload objects to the script engine. createInstance wraps the engine handle in a new
 * UploadRequest, and execute dispatches by index into methodNames. args[0] is always the target
 * instance, args[1] the event name and args[2] the listener.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
   private static String[] methodNames = new String[]{"addEventListener", "removeEventListener"};

   @Override
   public final Object createInstance(Object[] args, long handle) {
      UploadRequest upload = new UploadRequest(handle);
      return upload;
   }

   @Override
   public final Object[] execute(int methodIndex, Object[] args) {
      UploadRequest upload = (UploadRequest)args[0];
      // Index 0 adds and 1 removes a listener; every other index does nothing, and all paths
      // return null.
      switch(methodIndex) {
      case 0:
         upload.addListener((String)args[1], args[2]);
         return null;
      case 1:
         upload.removeListener((String)args[1], args[2]);
         return null;
      default:
         return null;
      }
   }

   @Override
   public final String[] getMethods() {
      return methodNames;
   }

   @Override
   public final String getNameSpace() {
      return null;
   }
}
