/*
 * Loads one image for an ImageLoaderView off the UI thread. doInBackground either decodes the
 * view's Base64 data into a bitmap held on the task, or fetches the URL resource straight into the
 * view's currentDrawable. onPostExecute then hands any decoded bitmap to the view and calls
 * applyDrawable. On SDK 3 and below, a finished task passes its slot to the next queued task or
 * lowers the shared count of running loads.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import app.animation.Base64Codec;
import app.animation.BitmapDecoder;
import app.animation.BitmapHolderDrawable;

import com.solvavo.android.KonyMain;

import java.io.IOException;

final class ImageFetchTask
  extends AsyncTask
{
  /**
   * The view whose fields this task reads on the background thread and writes on both threads.
   */
  private ImageLoaderView owner;
  private Bitmap decodedBitmap;
  /**
   * Kept apart from decodedBitmap because a decode may yield null; when true, onPostExecute
   * replaces the owner's image even with null, which then shows the failed state.
   */
  private boolean hasDecodedBitmap;
  
  ImageFetchTask(ImageLoaderView view)
  {
    this.owner = view;
  }
  
  /**
   * Runs on the background thread. It stores a loaded currentDrawable on the owner, or keeps a
   * decoded bitmap for onPostExecute. The view is changed later by applyDrawable.
   */
  private Void loadBitmap()
  {
    if (this.owner.hasEncodedData) {
      try
      {
        byte[] bytes = Base64Codec.decode(this.owner.encodedData);
        this.decodedBitmap = BitmapDecoder.decodeBytes(bytes, -1, -1);
        this.hasDecodedBitmap = true;
      }
      catch (IOException e)
      {
      }
    } else {
      KonyMain.getActContext().beginBackgroundLoad();
      Object resource = WidgetStyle.loadResource(this.owner.getUrl());
      // A result that is not a BitmapDrawable is ignored and leaves currentDrawable as it was.
      if ((resource != null) && ((resource instanceof BitmapDrawable))) {
        this.owner.currentDrawable = (BitmapDrawable)resource;
      }
      KonyMain.getActContext().endBackgroundLoad();
    }
    return null;
  }
  
  protected final Object doInBackground(Object[] params)
  {
    return loadBitmap();
  }
  
  protected final void onCancelled()
  {
    super.onCancelled();
    // Resets the owner to idle (1) so a later attach can start a new load.
    this.owner.setState(1);
  }
  
  protected final void onPostExecute(Object result)
  {
    Void unused = (Void)result;
    if (this.hasDecodedBitmap)
    {
      // The decoded bitmap is swapped in here on the UI thread; the old bitmap is recycled first
      // so its memory is freed.
      this.owner.recycleBitmap();
      this.owner.bitmap = this.decodedBitmap;
      this.owner.currentDrawable = (this.decodedBitmap != null) ? new BitmapHolderDrawable(this.decodedBitmap) : null;
      this.decodedBitmap = null;
      this.hasDecodedBitmap = false;
    }
    this.owner.applyDrawable();
    // The slot passes straight to a queued task, so the count does not change; for example, with
    // 20 running and 3 queued, it stays 20, and only when the queue is empty does it drop to 19.
    if (KonyMain.mSDKVersion <= 3)
    {
      ImageFetchTask next = (ImageFetchTask)ImageLoaderView.pendingLoads.poll();
      if (next != null)
      {
        next.execute(new String[0]);
      }
      else
      {
        ImageLoaderView.activeLoads -= 1;
      }
    }
    super.onPostExecute(unused);
  }
  
  protected final void onPreExecute()
  {
    // Moves only requested (2) to loading (3); a state reset to idle by cancelLoad stays idle.
    if (this.owner.getState() == 2) {
      this.owner.setState(3);
    }
    super.onPreExecute();
  }
}
