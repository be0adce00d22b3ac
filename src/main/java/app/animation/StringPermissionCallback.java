/*
 * Forwards the status for a request by permission name to the stored script function through
 * PermissionWaiter.sendStatus, which queues it on the main handler.
 */
package app.animation;

import com.solvavo.vm.Function;

final class StringPermissionCallback implements PermissionCallback {
   private Function luaFunction;

   StringPermissionCallback(Function luaFunction) {
      this.luaFunction = luaFunction;
   }

   @Override
   public final void onResult(int status) {
      PermissionWaiter.sendStatus(this.luaFunction, status);
   }
}
