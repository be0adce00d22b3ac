/*
 * Maps request codes to Android runtime permissions, checks them, and requests them either
 * asynchronously through a PermissionCallback or by blocking until the answer comes. The static
 * initializer fills parallel flag and name tables, keeps only the names the manifest declares, and
 * builds a flag-to-name map; getPermissionsForCode derives and caches a name array per code from
 * these. Each request stores its callback in pendingCallbacks under a free request code. An answer
 * is delivered only when onRequestPermissionsResult is called with that same code, which removes
 * the entry and reports granted only if every result was granted.
 */
package app.animation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

// Status codes: 50000 unknown, 50001 denied, 50002 granted.
public final class PermissionChecker {
   /**
    * Bit values paired by index with permissionNames; a numeric code outside the named cases is
    * read as an OR of these, e.g. 260 = 4|256 selects CAMERA and RECORD_AUDIO.
    */
   private static final int[] permissionFlags;
   private static final String[] permissionNames;
   /**
    * Request code to derived name array, created on the first getPermissionsForCode call.
    */
   private static HashMap permissionsCache;
   /**
    * Request code to the callback awaiting that result; shared by the three request methods and
    * emptied entry by entry in onRequestPermissionsResult.
    */
   private static Hashtable pendingCallbacks;
   /**
    * Filled once at class load with the subset of permissionNames the manifest declares;
    * getPermissionsForCode never returns a name outside this list.
    */
   private static ArrayList grantedPermissions;
   private static HashMap flagToPermission;

   /**
    * Exactly these six named codes are accepted; PermissionWaiter answers 50000 for any other
    * number without asking this class.
    */
   public static boolean isKnownRequestCode(int code) {
      switch(code) {
      case 1001:
      case 1003:
      case 1005:
      case 1007:
      case 1009:
      case 1011:
         return true;
      default:
         return false;
      }
   }

   public static void requestPermissionsByCode(int code, PermissionCallback callback) {
      // Code -1 asks for nothing and is answered 50000. Every outcome of this method reaches the
      // callback later, through the handler or onRequestPermissionsResult, never inside this call.
      if (code == -1) {
         KonyMain.getHandler().post(new PermissionGrantedTask(callback));
      } else {
         String[] permissions = getPermissionsForCode(code);
         KonyMain activity = KonyMain.getActivityContext();
         if (permissions != null && activity != null) {
            // The request code is the first code not in use, counting from the number of pending
            // callbacks. The entry is removed when the result arrives.
            int requestCode = pendingCallbacks.size();
            while(pendingCallbacks.containsKey(requestCode)) ++requestCode;
            pendingCallbacks.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
         } else {
            // Reached when the code yields no declared names (for example 1011, or none in the
            // manifest) or no activity exists; the callback gets 50001.
            KonyMain.getHandler().post(new PermissionDeniedTask(callback));
         }
      }
   }

   public static void requestPermission(String permission, PermissionCallback callback) {
      KonyMain activity = KonyMain.getActivityContext();
      // Same free-code scheme as requestPermissionsByCode, but the single name goes straight to
      // the system without the manifest filter.
      int requestCode = pendingCallbacks.size();
      while(pendingCallbacks.containsKey(requestCode)) ++requestCode;
      pendingCallbacks.put(requestCode, callback);
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
   }

   public static int checkPermission(String permission) {
      // Only -1 (denied) maps to 50001; any other result counts as granted.
      return ActivityCompat.checkSelfPermission(KonyMain.getAppContext(), permission) == -1 ? 50001 : 50002;
   }

   /**
    * Asks the user only when the check says denied, and blocks the calling thread during that
    * request; a second denial throws LuaError 2300 with the given message, while 50000 (code -1)
    * or 50002 are returned as they are.
    */
   public static int checkOrThrow(int code, String message) {
      int status;
      if ((status = checkPermissionsForCode(code)) == 50001) {
         if ((status = requestPermissionsBlocking(code)) == 50001) {
            throw new LuaError(2300, "PermissionError", message);
         }

         return status;
      } else {
         return status;
      }
   }

   // Permissions from permissionNames that the app's manifest requests.
   private static ArrayList loadGrantedPermissions() {
      ArrayList permissions;
      try {
         // Flag 4096 is GET_PERMISSIONS, which requestedPermissions needs to be filled; a null
         // array means nothing is declared and becomes an empty list.
         String[] declared = KonyMain.getAppContext().getPackageManager().getPackageInfo(KonyMain.getAppContext().getPackageName(), 4096).requestedPermissions;
         List requested = declared == null ? new ArrayList() : Arrays.asList(declared);
         permissions = new ArrayList();
         String[] names = permissionNames;

         // 12 is the length of both parallel tables.
         for(int i = 0; i < 12; ++i) {
            String name;
            if (requested.contains(name = names[i])) {
               permissions.add(name);
            }
         }

         return permissions;
      } catch (PackageManager.NameNotFoundException e) {
         // An unknown package yields null instead of a list.
         permissions = null;
         return permissions;
      }
   }

   private static HashMap buildFlagMap() {
      HashMap map = new HashMap();

      for(int i = 0; i < 12; ++i) {
         // Keys are boxed Integer flags, matching the boxed flag the default branch of
         // getPermissionsForCode looks up.
         map.put(permissionFlags[i], permissionNames[i]);
      }

      return map;
   }

   public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      PermissionCallback callback;
      // remove both fetches the callback and frees the request code, so a repeated result for the
      // same code finds nothing and is ignored.
      if ((callback = (PermissionCallback)pendingCallbacks.remove(requestCode)) != null) {
         int count = grantResults.length;
         // An empty grantResults counts as denied; [0, -1] stops at index 1 as denied, while [0,
         // 0] is granted.
         boolean granted = count != 0;
         int i = 0;

         while(i < count) {
            int result = grantResults[i];
            if (result == -1) {
               granted = false;
               break;
            }

            ++i;
         }

         int status = 50001;
         if (granted) {
            status = 50002;
         }

         callback.onResult(status);
      }
   }

   private static String[] getPermissionsForCode(int code) {
      if (permissionsCache == null) {
         permissionsCache = new HashMap();
      }

      String[] permissions;
      // A code whose list comes out empty is stored as null, which this check reads as not cached,
      // so such codes are rebuilt on every call.
      if ((permissions = (String[])permissionsCache.get(code)) == null) {
         ArrayList list = new ArrayList(3);
         // Named codes: 1001 location, 1003 camera, 1005 contacts and accounts, 1007 calendar,
         // 1009 storage, 1011 none; each name is added only if the manifest declares it.
         switch(code) {
         case 1001:
            if (grantedPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
               list.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            if (grantedPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
               list.add("android.permission.ACCESS_FINE_LOCATION");
            }
            break;
         case 1003:
            if (grantedPermissions.contains("android.permission.CAMERA")) {
               list.add("android.permission.CAMERA");
            }
            break;
         case 1005:
            if (grantedPermissions.contains("android.permission.READ_CONTACTS")) {
               list.add("android.permission.READ_CONTACTS");
            }

            if (grantedPermissions.contains("android.permission.WRITE_CONTACTS")) {
               list.add("android.permission.WRITE_CONTACTS");
            }

            if (grantedPermissions.contains("android.permission.GET_ACCOUNTS")) {
               list.add("android.permission.GET_ACCOUNTS");
            }
            break;
         case 1007:
            if (grantedPermissions.contains("android.permission.READ_CALENDAR")) {
               list.add("android.permission.READ_CALENDAR");
            }

            if (grantedPermissions.contains("android.permission.WRITE_CALENDAR")) {
               list.add("android.permission.WRITE_CALENDAR");
            }
            break;
         case 1009:
            if (grantedPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
               list.add("android.permission.READ_EXTERNAL_STORAGE");
            }

            if (grantedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
               list.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            break;
         case 1011:
            break;
         default:
            // Any other code is a bit mask over permissionFlags.
            for(int i = 0; i < 12; ++i) {
               int flag;
               // A flag matches when all its bits are set in code: 1284 (4|256|1024) yields
               // CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE in table order, skipping
               // undeclared ones.
               if ((flag = permissionFlags[i]) == (code & flag) && grantedPermissions.contains(permissionNames[i])) {
                  list.add(flagToPermission.get(flag));
               }
            }
            break;
         }

         // An empty list leaves permissions null, which callers treat as denied.
         if (!list.isEmpty()) {
            permissions = new String[list.size()];
            list.toArray(permissions);
         }

         permissionsCache.put(code, permissions);
      }

      return permissions;
   }

   public static int checkPermissionsForCode(int code) {
      // -1 returns 50000 without checking anything.
      if (code == -1) {
         return 50000;
      } else {
         String[] permissions;
         Context context;
         if ((permissions = getPermissionsForCode(code)) != null && (context = KonyMain.getAppContext()) != null) {
            if (permissions != null) {
               String[] names = permissions;
               int count = permissions.length;

               for(int i = 0; i < count; ++i) {
                  // The first denied name decides the answer; all must be granted for 50002.
                  if (ActivityCompat.checkSelfPermission(context, names[i]) == -1) {
                     return 50001;
                  }
               }
            }

            return 50002;
         } else {
            // No declared names or no application context gives 50001.
            return 50001;
         }
      }
   }

   // Requests the permissions and blocks until the result arrives.
   private static int requestPermissionsBlocking(int code) {
      // -1 returns 50000 and a code without names or activity returns 50001, in both cases without
      // making a request.
      if (code == -1) {
         return 50000;
      } else {
         String[] permissions;
         KonyMain activity;
         if ((permissions = getPermissionsForCode(code)) != null && (activity = KonyMain.getActivityContext()) != null) {
            PermissionWaiter waiter = new PermissionWaiter();
            int requestCode = pendingCallbacks.size();
            while(pendingCallbacks.containsKey(requestCode)) ++requestCode;
            // The waiter is registered before requestPermissions, so an answer that comes back
            // quickly still finds it.
            pendingCallbacks.put(requestCode, waiter);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            synchronized(waiter) {
               // The loop survives spurious wakeups and swallowed interrupts; result only changes
               // in the waiter's onResult, so onRequestPermissionsResult must run on another
               // thread or the wait never ends.
               while(waiter.result == Integer.MIN_VALUE) {
                  try {
                     waiter.wait();
                  } catch (InterruptedException e) {
                  }
               }
            }

            return waiter.result;
         } else {
            return 50001;
         }
      }
   }

   static {
      permissionFlags = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};
      permissionNames = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
      pendingCallbacks = new Hashtable();
      // Runs after the two tables are assigned, because both loadGrantedPermissions and
      // buildFlagMap read them.
      grantedPermissions = loadGrantedPermissions();
      flagToPermission = buildFlagMap();
   }
}
