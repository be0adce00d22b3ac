/*
 * Layer drawable that, on each bounds change with a non-negative inset, insets every layer equally
 * from the top and bottom, leaving a centered band of height inset. For example, bounds height 40
 * and inset 10 give top and bottom insets of 15.
 */
package app.animation;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class LayeredDrawable extends LayerDrawable {
    private int inset;

    public LayeredDrawable(Drawable[] layers, int inset) {
        super(layers);
        this.inset = inset;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        if (this.inset >= 0) {
            int N = getNumberOfLayers();
            for (int i = 0; i < N; i++) {
                setLayerInset(i, 0, (Math.abs(bounds.height()) - this.inset) / 2, 0, (Math.abs(bounds.height()) - this.inset) / 2);
            }
        }
        super.onBoundsChange(bounds);
    }
}
