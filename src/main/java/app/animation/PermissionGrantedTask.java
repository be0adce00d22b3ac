/*
 * Runnable posted by PermissionChecker that reports status 50000 to its callback when run.
 */
package app.animation;

final class PermissionGrantedTask implements Runnable {
   private PermissionCallback callback;

   PermissionGrantedTask(PermissionCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      callback.onResult(50000);
   }
}
