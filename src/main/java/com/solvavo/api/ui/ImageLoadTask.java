/*
 * Decodes an image stream on a background thread for a StyledButton and hands the result back on
 * the UI thread. Only the first stream is decoded, using options that the decode fills with the
 * image size, and the stream is closed afterwards. onPostExecute then frees the button's old
 * bitmap, applies the new one with those options and rebuilds the button's background.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * 异步任务，用于从流异步加载图片
 */
final class ImageLoadTask extends AsyncTask {
    
    private StyledButton ownerButton;
    private BitmapFactory.Options decodeOptions;

    ImageLoadTask(StyledButton button) {
        this.decodeOptions = new BitmapFactory.Options();
        ownerButton = button;
    }

    private Bitmap decodeBitmap(InputStream... streams) {
        Bitmap result = null;
        if (streams[0] != null) {
            InputStream activeStream = streams[0];
            if (activeStream != null) {
                result = BitmapFactory.decodeStream(activeStream, null, decodeOptions);
                try {
                    activeStream.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
        return result;
    }

    protected final Object doInBackground(Object[] params) {
        return decodeBitmap((InputStream[]) params);
    }

    /**
     * A failed decode returns null, and the button is then left unchanged.
     */
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            ownerButton.recycleBitmap();
            ownerButton.applyBitmap(decodeOptions, bitmap);
            ownerButton.applyBackground();
        }
    }
}
