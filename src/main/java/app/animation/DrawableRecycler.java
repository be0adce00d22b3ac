/*
 * Declares one callback method that receives a Drawable for recycling.
 */
package app.animation;

import android.graphics.drawable.Drawable;

public interface DrawableRecycler {
    void recycle(final Drawable drawable);
}
