package app.animation;

import android.view.animation.Interpolator;

public final class ReverseInterpolator implements Interpolator {
	private Interpolator mInterpolator;

	public ReverseInterpolator() {
	}

	/**
	 * Creates a reverse interpolator for the specified interpolator.
	 *
	 * @param interpolator the interpolator whose movement will be mirrored
	 */
	public ReverseInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	@Override
	public final float getInterpolation(float input) {
		float f;
		// With no wrapped interpolator the input is mirrored linearly.
		if (mInterpolator != null) {
			f = mInterpolator.getInterpolation(input);
		} else {
			f = input;
		}
		// Mirrors the curve around 1: |f - 1| maps 0 to 1 and 1 to 0, and 0.25 to 0.75. The abs
		// keeps overshooting curves non-negative.
		return Math.abs(f - 1.0f);
	}
}
