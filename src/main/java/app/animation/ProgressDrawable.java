/*
 * Drawable that takes a layer drawable from a progress-style base, swaps in custom progress and
 * background layers, and delegates drawing and level changes to it. The layer drawable comes from
 * the base itself, from another ProgressDrawable, or from the first layer-drawable child of a
 * state-list drawable. On each bounds change, every layer is inset from the top and bottom so the
 * layers occupy a centered band of height inset. State changes only request a redraw, and run does
 * the same.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public final class ProgressDrawable extends Drawable implements Runnable {
    private int inset;
    private Drawable layerDrawable;

    public ProgressDrawable(Drawable baseDrawable, Drawable progressDrawable, Drawable backgroundDrawable, int inset) {
        Drawable[] children;
        LayerDrawable ld;
        int i;
        this.inset = inset;
        LayerDrawable layerDrawable = null;
        if (baseDrawable instanceof LayerDrawable) {
            layerDrawable = (LayerDrawable) baseDrawable;
        } else if (baseDrawable instanceof ProgressDrawable) {
            // Shares the other drawable's layer drawable object, so the layer replacements below
            // also show in that drawable.
            layerDrawable = (LayerDrawable) ((ProgressDrawable) baseDrawable).layerDrawable;
        } else if (baseDrawable instanceof StateListDrawable) {
            children = ((DrawableContainer.DrawableContainerState) ((StateListDrawable) baseDrawable).getConstantState()).getChildren();
            if (children != null && children.length > 0) {
                for (i = 0; i < children.length; i++) {
                    if (children[i] instanceof LayerDrawable) {
                        layerDrawable = (LayerDrawable) children[i];
                        break;
                    }
                }
            }
        }
        ld = layerDrawable;
        // When no layer drawable is found, no layers are replaced.
        if (ld != null) {
            this.layerDrawable = ld;
            if (progressDrawable != null) {
                // The base layers must contain a progress layer, since its bounds are read
                // directly. The new progress drawable is wrapped in a ClipDrawable with gravity 3
                // and orientation 1, so the level controls how much of it shows. The same clip
                // drawable also fills the secondary progress slot.
                Rect progressRect = ((LayerDrawable) this.layerDrawable).findDrawableByLayerId(android.R.id.progress).getBounds();
                ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, 3, 1);
                clipProgressDrawable.setBounds(progressRect);
                ((LayerDrawable) this.layerDrawable).setDrawableByLayerId(android.R.id.progress, clipProgressDrawable);
                ((LayerDrawable) this.layerDrawable).setDrawableByLayerId(android.R.id.secondaryProgress, clipProgressDrawable);
            }
            if (backgroundDrawable != null) {
                // The base layers must contain a background layer; the new background takes that
                // layer's current bounds.
                backgroundDrawable.setBounds(((LayerDrawable) this.layerDrawable).findDrawableByLayerId(android.R.id.background).getBounds());
                ((LayerDrawable) this.layerDrawable).setDrawableByLayerId(android.R.id.background, backgroundDrawable);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        this.layerDrawable.draw(canvas);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        int i;
        LayerDrawable layers = (LayerDrawable) this.layerDrawable;
        int N = layers.getNumberOfLayers();
        for (i = 0; i < N; i++) {
            layers.findDrawableByLayerId(layers.getId(i));
            // For example, bounds height 30 with inset 10 gives top and bottom insets of 10,
            // leaving a 10-pixel band.
            layers.setLayerInset(i, 0, (Math.abs(bounds.height()) - this.inset) / 2, 0, (Math.abs(bounds.height()) - this.inset) / 2);
        }
        // The insets are set before the layers receive the new bounds, so they take effect on this
        // resize.
        this.layerDrawable.setBounds(bounds);
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // The result tells the framework whether the layers' appearance changed with the new
        // level.
        return this.layerDrawable.setLevel(level);
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        invalidateSelf();
        // The new state is not passed to the layers; only a redraw is requested.
        return false;
    }

    @Override
    public final void run() {
        invalidateSelf();
    }

    /**
     * Alpha and colour filters are not forwarded to the layers.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
    }
}
