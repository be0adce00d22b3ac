package app.animation;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * An animation that skews the view on the X or Y axis between two specified angles.
 */
public final class SkewAnimation extends Animation implements WidgetContext {
	private int fromSkew;
	private int toSkew;

	private int direction = AXIS_Y;
	private int pivotX;
	private int pivotY;
	public static int AXIS_X =0;
	public static int AXIS_Y = 1;

	private Interpolator mInterpolator;
	private Interpolator effectiveInterpolator;
	 // implements the WidgetContext required to get Interpolator for this animation
	 @Override
	 public final void resetStartOffset(long start) {
		 setStartOffset(0);
	 }

	 /**
	  * Records the interpolator and derives its mirrored pair, so the skew can be replayed in
	  * reverse.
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

	/**
	 * Creates a new skew on the X or Y axis. The skew is defined by its
	 * start value and its end value.
	 *
	 * @param fromSkew
	 *            the start value of the skew
	 * @param toSkew
	 *            the end value of the skew
	 * @param pivotX
	 *            unused
	 * @param pivotY
	 *            unused
	 * @param direction
	 *            the skew axis
	 */
	public SkewAnimation(int fromSkew, int toSkew, int pivotX, int pivotY, int direction) {
		this.fromSkew = fromSkew;
		this.toSkew = toSkew;
		this.direction = direction;
		// The pivot arguments are discarded; -1 tells applyTransformation to skew without a pivot.
		this.pivotX = -1;
		this.pivotY = -1;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromSkew = this.fromSkew;
		// Linear blend of the skew factors, e.g. from 0 to 2 at time 0.25 gives 0.5.
		float skew = fromSkew + ((toSkew - fromSkew) * interpolatedTime);
		final Matrix matrix = t.getMatrix();
		if(direction == AXIS_Y){
			// Pivots are always -1 because the constructor ignores its pivot arguments, so the
			// skew is anchored at the view's origin.
			if(pivotX == -1 && pivotY == -1){
				// setSkew replaces the whole matrix rather than combining with it, so nothing else
				// applied to this Transformation's matrix survives.
				matrix.setSkew(0, skew);
			}else{
				matrix.setSkew(0, skew, pivotX, pivotY);
			}
		}else if(direction == 0){
			if(pivotX == -1 && pivotY == -1){
				matrix.setSkew(skew, 0);
			}else{
				matrix.setSkew(skew, 0, pivotX, pivotY);
			}
		}
	}

    @Override
    public final Animation getAnimation() {
    	return this;
    } 
}
