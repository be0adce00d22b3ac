package com.solvavo.api.ui;

/**
 * Posts the owner's listener notification to the main thread for ImageViewLoadTask.
 */
final class UiUpdateRunnable implements Runnable {
   private ImageViewLoadTask task;

   UiUpdateRunnable(ImageViewLoadTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.owner.notifyListener();
   }
}
