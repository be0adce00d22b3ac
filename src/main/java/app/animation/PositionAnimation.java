/*
 * Animates one coordinate of a LuaWidget between two pixel positions by calling setX or setY on
 * each frame, rather than transforming the drawn view. It carries the same WidgetContext
 * interpolator pairing and start-offset reset as the other animations in this package.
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

public final class PositionAnimation extends Animation implements
		WidgetContext {
	private static int TYPE_X = 0;
	private static int TYPE_Y = 1;
	private int type = -1;
	private int endX;
	private int endY;
	private int startX;
	private int startY;
	private LuaWidget widget;

	public PositionAnimation(LuaWidget widget, int startX, int startY,
			int endX, int endY) {
		this.endX = endX;
		this.endY = endY;
		this.startX = startX;
		this.startY = startY;
		// The axis is chosen by which pair stays at zero: a constant zero X means vertical, a
		// constant zero Y means horizontal and wins if both hold, and any other input leaves type
		// at -1 so frames do nothing.
		if (this.startX == this.endX && this.startX == 0) {
			this.type = TYPE_Y;
		}
		if (this.startY == this.endY && this.startY == 0) {
			this.type = TYPE_X;
		}
		this.widget = widget;
	}

	@Override
	public final void resetStartOffset(long when) {
		setStartOffset(0);
	}

	private Interpolator mInterpolator;
	private Interpolator reversedInterpolator;

	/**
	 * Same pairing as InterpolatedTranslateAnimation; null or unknown types get
	 * ReverseInterpolator.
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
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		// Positions are written negated: with startX 0, endX 100 and interpolatedTime 0.5 the
		// widget gets setX(-50); the int cast truncates the step toward zero.
		if (type == TYPE_X)
			widget.setX(-(startX + (int) ((endX - startX) * interpolatedTime)));
		if (type == TYPE_Y)
			widget.setY(-(startY + (int) ((endY - startY) * interpolatedTime)));
	}

	@Override
	public final Animation getAnimation() {
		return this;
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
