/*
 * Forwards the status for a numeric permission request to the stored script function through
 * PermissionWaiter.sendStatus, which queues it on the main handler.
 */
package app.animation;

import com.solvavo.vm.Function;

final class NumericPermissionCallback implements PermissionCallback {
   /**
    * Script callback receiving the status; sendStatus does nothing when it is null.
    */
   private Function luaFunction;

   NumericPermissionCallback(Function luaFunction) {
      this.luaFunction = luaFunction;
   }

   @Override
   public final void onResult(int status) {
      PermissionWaiter.sendStatus(this.luaFunction, status);
   }
}
