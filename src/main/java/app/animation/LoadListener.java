package app.animation;

import android.graphics.drawable.Drawable;

/**
 * Told when an ImageLoadTask has a background image ready.
 */
public interface LoadListener {
    /**
     * Receives the drawable the ImageLoadTask produced for the background.
     */
    void onBackgroundLoaded(Drawable drawable);
}
