/*
 * Loads an image for its owning view off the main thread and writes the result into the owner's
 * fields, then has the owner notify its listener on the main thread. onPreExecute moves load state
 * 2 to 3, and cancellation sets state 1. The background work is bracketed by beginBackgroundTask
 * and endBackgroundTask.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import app.animation.BitmapHolderDrawable;

final class ImageViewLoadTask extends AsyncTask {
   final KonyImageView owner;

   ImageViewLoadTask(KonyImageView owner) {
      this.owner = owner;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      KonyMain.getActContext().beginBackgroundTask();
      Object result = WidgetStyle.loadImage(this.owner.getImageUrl(), this.owner.useCache.booleanValue());
      if(result != null) {
         // A byte array is kept as GIF data, a BitmapDrawable replaces drawable, and a null result
         // clears drawable; any other type changes nothing.
         if(result instanceof byte[]) {
            this.owner.isGif = true;
            this.owner.gifBytes = (byte[])result;
         } else if(result instanceof BitmapDrawable) {
            this.owner.drawable = (BitmapDrawable)result;
         }
      } else {
         this.owner.drawable = null;
      }

      KonyMain.getActContext().endBackgroundTask();
      return null;
   }

   @Override
   protected final void onCancelled() {
      super.onCancelled();
      this.owner.setLoadState(1);
   }

   @Override
   protected final void onPostExecute(Object result) {
      Void unused = (Void)result;
      // When this runs off the main thread, the notification is posted there through
      // UiUpdateRunnable.
      if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
         this.owner.notifyListener();
      } else {
         KonyMain.runOnMainThread(new UiUpdateRunnable(this));
      }

      // On old SDKs loads run one after another: start the next queued task
      if(KonyMain.mSDKVersion <= 3) {
         // Starting a queued task leaves activeLoadCount as it is; the count drops only when
         // nothing is queued.
         ImageViewLoadTask next = (ImageViewLoadTask)KonyImageView.pendingLoads.poll();
         if(next != null) {
            next.execute(new String[0]);
         } else {
            --KonyImageView.activeLoadCount;
         }
      }

      super.onPostExecute(unused);
   }

   @Override
   protected final void onPreExecute() {
      if(this.owner.getLoadState() == 2) {
         this.owner.setLoadState(3);
      }

      super.onPreExecute();
   }
}
