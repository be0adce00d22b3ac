/*
 * Constant state that holds the bitmap and a configuration mask; each newDrawable call builds a
 * fresh BitmapHolderDrawable around the same bitmap.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class BitmapState extends Drawable.ConstantState {
    int mChangingConfigurations;
    private Bitmap mBitmap;

    BitmapState(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    public final int getChangingConfigurations() {
        return this.mChangingConfigurations;
    }

    @Override
    public final Drawable newDrawable() {
        return new BitmapHolderDrawable(this.mBitmap);
    }
}
