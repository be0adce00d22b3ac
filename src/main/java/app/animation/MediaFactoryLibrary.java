/*
 * Exposes three script-callable factory methods that check their arguments and ask the script VM
 * to build a media player or recorder object from them. The runtime calls execute with an index
 * into the getMethods array, so the name order in the constructor fixes which switch case runs.
 * Each call returns a one-element array holding the created object, or null when no arguments were
 * passed.
 */
package app.animation;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaFactoryLibrary implements Library {
   private String[] methodNames;

   /**
    * Bad input throws LuaError with code 100; an empty or null argument array skips creation and
    * returns {null}.
    */
   public final Object[] execute(int methodIndex, Object[] args) {
      KonyJSObject result = null;
      LuaTable options;
      Object onSuccess;
      Object onFailure;
      switch(methodIndex) {
      case 0:
         if (args != null && args.length != 0) {
            if (args[0] != null && args[0] instanceof FileObject) {
               result = (MediaObject)KonyJSVM.createJSObject("kony.media.Media", args);
            } else {
               throw new LuaError(100, "Error", "Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
            }
         }
         break;
      case 1:
         if (args != null && args.length != 0) {
            if (args[0] != null && args[0] instanceof String) {
               result = (MediaObject)KonyJSVM.createJSObject("kony.media.Media", args);
            } else {
               throw new LuaError(100, "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
            }
         }
         break;
      // The options table is optional, and onSuccess or onFailure may each be nil, but a present
      // value must be a Function.
      case 2:
         if (args != null && args.length != 0) {
            if (args[0] != null && args[0] instanceof FileObject) {
               if (args.length > 1 && args[1] != null && args[1] instanceof LuaTable) {
                  options = (LuaTable)args[1];
                  onSuccess = options.getTable("onSuccess");
                  onFailure = options.getTable("onFailure");
                  if (onSuccess != LuaNil.nil && !(onSuccess instanceof Function)) {
                     throw new LuaError(100, "Error", "onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
                  }

                  if (onFailure != LuaNil.nil && !(onFailure instanceof Function)) {
                     throw new LuaError(100, "Error", "OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
                  }
               }

               // The whole args array, options included, is handed to the recorder constructor.
               result = (RecorderObject)KonyJSVM.createJSObject("kony.media.Record", args);
            } else {
               throw new LuaError(100, "Error", "Input is null or Invalid input type passed to record,Expected:Type KonyFile");
            }
         }
      }

      return new Object[]{result};
   }

   public final String getNameSpace() {
      return null;
   }

   public final String[] getMethods() {
      return this.methodNames;
   }

   /**
    * Index 0 is createFromFile, 1 createFromUri and 2 record, matching the switch in execute.
    */
   public MediaFactoryLibrary() {
      String[] names = new String[]{"createFromFile", "createFromUri", "record"};
      this.methodNames = names;
   }
}
