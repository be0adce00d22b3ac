package app.animation;

/**
 * Receives the outcome of a permission request: 50000 unknown, 50001 denied, 50002 granted.
 */
public interface PermissionCallback {
   /**
    * Treat only 50002 as granted; 50000 does not mean denied.
    */
   void onResult(int status);
}
