/*
 * Decodes an image stream on a background thread, then on the UI thread scales the result to the
 * target view's max height and width, stores it as the view's bitmap and drawable, and refreshes
 * the view.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.animation.BitmapDecoder;
import app.animation.BitmapHolderDrawable;

import java.io.IOException;
import java.io.InputStream;

final class BitmapLoadTask extends AsyncTask<InputStream, Object, Bitmap> {
  private KonyImageView target;

  BitmapLoadTask(final KonyImageView paramTarget) {
    this.target = paramTarget;
  }

  /**
   * Reads only the first stream and needs an array with at least one element; the stream is closed
   * after decoding and close errors are ignored, and null comes back if the stream is null or
   * cannot be decoded.
   */
  private static Bitmap decodeBitmap(final InputStream[] bitmap) {
    Bitmap bitmaps = null;
    if (bitmap[0] != null) {
      InputStream bitmapFactory = bitmap[0];
      if (bitmapFactory != null) {
        bitmaps = BitmapFactory.decodeStream(bitmapFactory);
        try {
          bitmapFactory.close();

        } catch (IOException e) {

        }
      }
    }
    return bitmaps;
  }


  /* Subclass implementation of AsyncTask */

  @Override
  protected final Bitmap doInBackground(final InputStream[] paramArrayOfInputStream) {
    return decodeBitmap(paramArrayOfInputStream);
  }

  @Override
  protected final void onPostExecute(final Bitmap paramBitmap) {
    // A failed decode leaves the view's bitmap and drawable untouched and skips the refresh.
    if (paramBitmap != null) {
      this.target.bitmap = BitmapDecoder.scaleBitmap(paramBitmap, this.target.maxHeight, this.target.maxWidth);

      if (this.target.bitmap != null) {
        this.target.drawable = new BitmapHolderDrawable(this.target.bitmap);

      } else {
        // Clears the drawable instead of keeping the previous one when scaling yields no bitmap.
        this.target.drawable = null;
      }
      this.target.updateImageView();
    }
  }
}
