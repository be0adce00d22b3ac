/*
 * Wraps a bitmap as a drawable whose intrinsic size is the bitmap's pixel size scaled from 160 dpi
 * to the device's default density. It also hands out a BitmapState that can rebuild an equal
 * drawable. The target density is computed once when the class loads. Below SDK level 4 the
 * platform's own intrinsic size is used instead.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

public final class BitmapHolderDrawable extends BitmapDrawable {
    /**
     * Default display density in dpi, rounded to nearest; a density factor of 1.5 gives 240.
     */
    private static int targetDensity;
    private BitmapState bitmapState;
    /**
     * Raw bitmap pixel size, set in the constructor; the -1 defaults only hold until the
     * constructor runs.
     */
    private int intrinsicHeight = -1;
    private int intrinsicWidth = -1;

    static {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        targetDensity = (int) ((metrics.density * 160.0f) + 0.5f);
    }

    public BitmapHolderDrawable(Bitmap bitmap) {
        super(bitmap);
        this.bitmapState = new BitmapState(bitmap);
        this.intrinsicWidth = bitmap.getWidth();
        this.intrinsicHeight = bitmap.getHeight();
    }

    // Scales a size from the source density to the target density, rounding to nearest.
    private static int scaleToDensity(int size, int sdensity, int tdensity) {
        if (sdensity == tdensity) {
            return size;
        }
        // Adding half the source density before dividing rounds to nearest: size 10 from 160 to
        // 240 gives (2400 + 80) / 160 = 15.
        return ((tdensity * size) + (sdensity >> 1)) / sdensity;
    }

    @Override
    public final int getIntrinsicHeight() {
        // A drawable with no bitmap reports -1, the drawable convention for having no intrinsic
        // size.
        if (getBitmap() == null) {
            return -1;
        }
        if (KonyMain.mSDKVersion < 4) {
            return super.getIntrinsicHeight();
        }
        return scaleToDensity(this.intrinsicHeight, 160, targetDensity);
    }

    @Override
    public final int getIntrinsicWidth() {
        if (getBitmap() == null) {
            return -1;
        }
        if (KonyMain.mSDKVersion < 4) {
            return super.getIntrinsicWidth();
        }
        return scaleToDensity(this.intrinsicWidth, 160, targetDensity);
    }

    public final Drawable.ConstantState snapshotState() {
        // Copies the current changing-configurations mask into the shared state, so the state
        // reports what this drawable reports at the time of the call.
        this.bitmapState.mChangingConfigurations = super.getChangingConfigurations();
        return this.bitmapState;
    }
}
