package app.animation;

import android.view.animation.Interpolator;

/**
 * Starts and ends slowly, fastest in the middle; the curve is symmetric, so it is its own
 * reverse.
 */
public final class AccelerateDecelerateInterpolatorCompat implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        // cos((x + 1)π)/2 + 0.5 gives 0 at 0, 0.5 at 0.5 and 1 at 1.
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
