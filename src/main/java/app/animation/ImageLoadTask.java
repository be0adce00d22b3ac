/*
 * execute runs doInBackground on a worker thread, which fetches the URL, decodes it into a Bitmap
 * and wraps it with the app's resources. onPostExecute then runs on the UI thread and hands the
 * drawable to the listener. The listener is read only there, so setting it any time before the
 * task ends is enough. A failed or cancelled load reaches no listener.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.solvavo.android.KonyMain;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a remote background image off the UI thread and hands the drawable to its listener.
 */
public final class ImageLoadTask extends AsyncTask {

    private String imageUrl;
    private LoadListener listener;

    public ImageLoadTask(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setLoadListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Gives null when the image cannot be fetched or decoded.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            Bitmap bitmap;
            try (InputStream stream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            // decodeStream gives null for data it cannot decode, which is then reported like a
            // failed fetch.
            return bitmap == null ? null : new BitmapDrawable(KonyMain.getAppContext().getResources(), bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnects on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result != null && listener != null && !isCancelled()) {
            listener.onBackgroundLoaded((BitmapDrawable) result);
        }
    }
}
