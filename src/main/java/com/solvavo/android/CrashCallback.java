/*
 * Holds a Throwable. When onToggled receives true, it passes the Throwable and
 * KonyApplication.konyThread to that thread's saved uncaughtExceptionHandler. A false toggle drops
 * the Throwable without reporting it.
 */
package com.solvavo.android;

import com.solvavo.api.ui.BooleanListener;

final class CrashCallback implements BooleanListener {

   private Throwable throwable;

   CrashCallback(final KonyApplication application, Throwable t) {
      throwable = t;
   }

   /**
    * {@inheritDoc}
    * @see BooleanListener#onToggled(boolean)
    */
   @Override
   public void onToggled(final boolean isEnabled) {
      if(isEnabled) {
         KonyApplication.konyThread.uncaughtExceptionHandler.uncaughtException(KonyApplication.konyThread, throwable);
      }
   }
}
