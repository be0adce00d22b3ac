/*
 * Bridges script calls to PermissionChecker. checkPermission and requestPermission validate the
 * arguments, turn capture options for code 1003 into permission flags, and answer with a one-entry
 * status table. sendStatus delivers that table asynchronously by posting a message carrying the
 * script function to the main handler. Instances also act as blocking waiters: result holds
 * Integer.MIN_VALUE until onResult stores the status and wakes the thread waiting in
 * requestPermissionsBlocking.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class PermissionWaiter implements PermissionCallback {
   /**
    * Integer.MIN_VALUE means no answer yet; requestPermissionsBlocking waits while it holds.
    */
   int result = Integer.MIN_VALUE;

   PermissionWaiter() {
   }

   // Maps the camera request to permission flags: 4 camera, 256 record audio, 1024 write external storage.
   private static int applyCaptureOptions(int code, Hashtable options) {
      // Only 1003 with a non-empty options table is rewritten; video plus public access gives
      // 4|256|1024 = 1284, public access alone 1028, neither 4. A null coerced value counts as
      // false.
      if (code == 1003 && options != null && !options.isEmpty()) {
         code = 4;
         Object value;
         boolean videoCapture = (value = LuaValues.coerceType(options.get("isVideoCapture"), 0)) != null ? (Boolean)value : false;
         value = LuaValues.coerceType(options.get("isAccessModePublic"), 0);
         boolean publicAccess = value != null ? (Boolean)value : false;
         if (videoCapture) {
            code = 260;
         }

         if (publicAccess) {
            code |= 0x400;
         }
      }

      return code;
   }

   static void sendStatus(Function function, int status) {
      if (function != null) {
         LuaTable table;
         (table = new LuaTable(0, 1)).map.put("status", new Double((double)status));
         Message message = Message.obtain();
         message.what = 1;
         message.obj = function;
         Bundle bundle;
         (bundle = new Bundle(1)).putSerializable("key0", table);
         message.setData(bundle);
         KonyMain.getActContext();
         KonyMain.getHandler().sendMessage(message);
      }

   }

   public static Object[] checkPermission(Object[] args) {
      if (args != null && args.length > 0) {
         // A nil, missing or non-number, non-string first argument gets a bare 50000 table instead
         // of an error.
         if (args[0] != null && args[0] != LuaNil.nil && (args[0] instanceof Number || args[0] instanceof String)) {
            int status = 0;
            // Fewer than one argument raises error 100; a second argument that is not a table
            // raises 101.
            if (args.length > 1 && !(args[1] instanceof LuaTable)) {
               throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.checkPermission()");
            } else {
               if (args[0] instanceof Number) {
                  int code = ((Number)args[0]).intValue();
                  if (!PermissionChecker.isKnownRequestCode(code)) {
                     LuaTable unknownTable = new LuaTable();
                     // Unknown numeric codes answer 50000 as an Integer, while the checked paths
                     // below store a Double.
                     unknownTable.map.put("status", 50000);
                     Object[] unknownResult;
                     (unknownResult = new Object[1])[0] = unknownTable;
                     return unknownResult;
                  }

                  status = PermissionChecker.checkPermissionsForCode(applyCaptureOptions(code, args.length > 1 ? ((LuaTable)args[1]).map : null));
               } else if (args[0] instanceof String) {
                  status = PermissionChecker.checkPermission((String)args[0]);
               }

               LuaTable table = new LuaTable();
               table.map.put("status", new Double((double)status));
               // Set to true on every path that reaches an actual check.
               table.map.put("canRequestPermission", true);
               Object[] result;
               (result = new Object[1])[0] = table;
               return result;
            }
         } else {
            LuaTable table = new LuaTable();
            table.map.put("status", 50000);
            Object[] result;
            (result = new Object[1])[0] = table;
            return result;
         }
      } else {
         throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.checkPermission()");
      }
   }

   public static void requestPermission(Object[] args) {
      if (args != null && args.length >= 2) {
         // At least two arguments are required, the second a Function and an optional third a
         // LuaTable; anything else raises error 100 or 101.
         if (!(args[1] instanceof Function) || args.length > 2 && !(args[2] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
         } else {
            int code;
            Function function = (Function)args[1];
            if (args[0] != null && args[0] != LuaNil.nil && (args[0] instanceof Number || args[0] instanceof String)) {
               if (args[0] instanceof Number) {
                  code = ((Number)args[0]).intValue();
                  if (!PermissionChecker.isKnownRequestCode(code)) {
                     // Unknown codes and unusable first arguments still answer, with 50000 sent to
                     // the function through the handler.
                     sendStatus(function, 50000);
                  } else {
                     PermissionChecker.requestPermissionsByCode(applyCaptureOptions(code, args.length > 2 ? ((LuaTable)args[2]).map : null), new NumericPermissionCallback(function));
                  }
               } else if (args[0] instanceof String) {
                  PermissionChecker.requestPermission((String)args[0], new StringPermissionCallback(function));
               }

            } else {
               sendStatus(function, 50000);
            }
         }
      } else {
         throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
      }
   }

   @Override
   public final synchronized void onResult(int result) {
      this.result = result;
      this.notify();
   }
}
