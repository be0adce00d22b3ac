package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * An animation that scales the view between two specified sizes.
 * This animation supports all the attributes and interpolators supported by Scale animation
 */
public final class InterpolatedScaleAnimation extends ScaleAnimation implements WidgetContext {

	private Interpolator mInterpolator;
	private Interpolator effectiveInterpolator;

	/**
	 * Instantiates a new InterpolatedScaleAnimation.
	 */
	public InterpolatedScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
		// Pivot values are absolute pixels, since the six-argument ScaleAnimation constructor
		// treats them that way.
		super(fromX, toX, fromY, toY, pivotX, pivotY);
	}

	 // implements the WidgetContext required to get Interpolator for this animation
	 @Override
	 public final void resetStartOffset(long start) {
		 // The argument is ignored; the start offset is always reset to zero.
		 setStartOffset(0);
	 }

	 /**
	  * Stores the requested interpolator and builds its reversed counterpart, so the scale can be
	  * played backwards along the mirrored curve.
	  */
	 public final void setSourceInterpolator(Interpolator interpolator) {
		 mInterpolator = interpolator;
		 // Map the interpolator to its reversed counterpart
		 if(mInterpolator instanceof LinearInterpolator ){
			 effectiveInterpolator = new ReverseInterpolator();
		 }else if(mInterpolator instanceof AccelerateInterpolator) {
			 effectiveInterpolator = new DecelerateInterpolator();
		 }else if (mInterpolator instanceof DecelerateInterpolator){
			 effectiveInterpolator = new AccelerateInterpolator();
		 }else if(mInterpolator instanceof ReverseInterpolator) {
			 effectiveInterpolator = new LinearInterpolator();
		 }else if(mInterpolator instanceof AccelerateDecelerateInterpolator) {
			 effectiveInterpolator = new AccelerateDecelerateInterpolatorCompat();
		 }else{
			 effectiveInterpolator = new ReverseInterpolator();
		 }
	 }

	 @Override
	 public final Interpolator getSourceInterpolator() {
		 return mInterpolator;
	 }

	 @Override
	 public final Interpolator getEffectiveInterpolator() {
		 return effectiveInterpolator;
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
