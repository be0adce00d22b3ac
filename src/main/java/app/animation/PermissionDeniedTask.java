/*
 * Runnable posted by PermissionChecker that reports status 50001 to its callback when run.
 */
package app.animation;

final class PermissionDeniedTask implements Runnable {
   private PermissionCallback callback;

   PermissionDeniedTask(PermissionCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      callback.onResult(50001);
   }
}
