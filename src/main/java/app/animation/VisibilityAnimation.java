/*
 * An animation that changes nothing on screen while it runs and only applies a stored visibility
 * to a LuaWidget on its final frame. It shares the WidgetContext interpolator pairing and
 * start-offset reset of the other animations in this package.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class VisibilityAnimation extends Animation implements
		WidgetContext {

	private LuaWidget widget;
	private int visibility;

	public VisibilityAnimation(LuaWidget widget, int visibility) {
		this.widget = widget;
		this.visibility = visibility;
	}

	/**
	 * The passed time is ignored; any reset sets the delay to zero.
	 */
	@Override
	public final void resetStartOffset(long when) {
		setStartOffset(0);
	}

	private Interpolator mInterpolator;
	private Interpolator reversedInterpolator;

	/**
	 * Pairs the interpolator with one suited to reverse playback, in the same way as the other
	 * WidgetContext classes here.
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
		// Null until setSourceInterpolator has run.
		return reversedInterpolator;
	}

	@Override
	public final long getDelay() {
		return getStartOffset();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		// Acts only when the interpolated time is exactly 1, normally the last frame; the stored
		// value is passed to setVisible as given.
		if (interpolatedTime == 1f) {
			widget.setVisible(visibility);
		}
	}

	@Override
	public final Animation getAnimation() {
		return this;
	}

}
