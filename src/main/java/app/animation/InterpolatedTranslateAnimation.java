/*
 * A plain translate animation that also exposes WidgetContext data: the interpolator given to
 * setSourceInterpolator, a paired interpolator for reverse playback, and its start offset as the
 * delay. It moves the view exactly as TranslateAnimation does, and the pair is only read back by
 * WidgetContext callers.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public final class InterpolatedTranslateAnimation
		extends TranslateAnimation implements WidgetContext {

	public InterpolatedTranslateAnimation(float fromX, float toX, float fromY,
			float toY) {
		super(fromX, toX, fromY, toY);
	}

	private Interpolator mInterpolator;
	private Interpolator reversedInterpolator;

	/**
	 * Ignores the given time and always clears the start offset to zero, so a reset drops any
	 * delay rather than shifting it.
	 */
	@Override
	public final void resetStartOffset(long when) {
		setStartOffset(0);
	}

	/**
	 * Picks the counterpart by family: accelerate and decelerate swap, linear pairs with
	 * ReverseInterpolator and back, accelerate-decelerate gets the compat class, and anything
	 * else, null included, falls back to ReverseInterpolator.
	 */
	public final void setSourceInterpolator(Interpolator i) {
		this.mInterpolator = i;
		if (this.mInterpolator instanceof LinearInterpolator) {
			reversedInterpolator = new ReverseInterpolator();
		} else if (this.mInterpolator instanceof AccelerateInterpolator) {
			reversedInterpolator = new DecelerateInterpolator();
		} else if (this.mInterpolator instanceof DecelerateInterpolator) {
			reversedInterpolator = new AccelerateInterpolator();
		} else if (this.mInterpolator instanceof ReverseInterpolator) {
			reversedInterpolator = new LinearInterpolator();
		} else if (this.mInterpolator instanceof AccelerateDecelerateInterpolator) {
			reversedInterpolator = new AccelerateDecelerateInterpolatorCompat();
		} else {
			reversedInterpolator = new ReverseInterpolator();
		}
	}

	@Override
	public final Interpolator getSourceInterpolator() {
		return mInterpolator;
	}

	@Override
	public final Interpolator getEffectiveInterpolator() {
		return reversedInterpolator;
	}

	@Override
	public final long getDelay() {
		return getStartOffset();
	}

	@Override
	public final Animation getAnimation() {
		return this;
	}

}
