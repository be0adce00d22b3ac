package com.solvavo.api.ui;

/**
 * Posts the owner's listener notification to the main thread for ImageLoadTask3.
 */
final class UiUpdateRunnable implements Runnable {
   private ImageLoadTask3 task;

   UiUpdateRunnable(ImageLoadTask3 task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.owner.notifyListener();
   }
}
