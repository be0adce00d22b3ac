package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

/**
 * An animation that rotates the view around the X, Y or Z axis between two specified angles.
 */
public final class Rotate3dAnimation extends
		android.view.animation.Animation implements WidgetContext {
	private int fromDegrees;
	private int toDegrees;
	private int centerX;
	private int centerY;

	private int direction = AXIS_Y;
	private int pivotX = -1;
	private int pivotY = -1;
	public static int AXIS_X =0;
	public static int AXIS_Y = 1;
	private static int AXIS_Z = 2;

	private Interpolator mInterpolator;
	private Interpolator effectiveInterpolator;
	 // implements the WidgetContext required to get Interpolator for this animation
	 @Override
	 public final void resetStartOffset(long start) {
		 // Always clears the offset, whatever start value is passed.
		 setStartOffset(0);
	 }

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
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around the center of the screen.
	 *
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 */
	public Rotate3dAnimation(int fromDegrees, int toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		// Get a reference to the active KonyMain activity
		KonyMain context = KonyMain.getActContext();
		// Without an active activity the center stays at 0,0 and the rotation turns around the
		// top-left corner.
		if (context != null) {
			// Get the device height and width to calc the center of the layout.
			int deviceWidth = context.getScreenWidth();
			int deviceHeight = context.getScreenHeight();
			centerX = deviceWidth / 2;
			centerY = deviceHeight / 2;
		}
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear blend between the two angles, e.g. from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		// A new Camera on every frame keeps frames independent, at the cost of an allocation per
		// frame.
		final Camera camera = new Camera();
		final Matrix matrix = t.getMatrix();
		camera.save();
		if(direction == AXIS_Y){
			camera.rotateY(degrees);
		}
		else if(direction == 0){
			camera.rotateX(degrees);
		}
		else if(direction == AXIS_Z){
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// -1 in both pivots means no pivot was set, so the center computed in a constructor is
		// used; the constructors shown only ever store -1.
		if(pivotX == -1 && pivotY == -1){
			// Moves the pivot to the origin before the camera rotation and back afterwards, so the
			// view turns around that point instead of its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}else{
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
	}
	/**
	 * Instantiates a new Rotate3dAnimation around the center of the given view.
	 * @param view the view whose center is used
	 * @param fromDegrees the start angle
	 * @param toDegrees the end angle
	 */
	public Rotate3dAnimation(android.view.View view, int fromDegrees, int toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if(view != null){
			// Integer division happens before adding 0.5, so odd widths round down: width 101
			// gives 50.
			centerX = (int) ((view.getMeasuredWidth() / 2)+0.5f);
			centerY = (int) ((view.getMeasuredHeight() / 2)+0.5f);
		}
	}

	@Override
	public final android.view.animation.Animation getAnimation() {
		return this;
	}

	/**
	 * Instantiates a new Rotate3dAnimation around the given axis.
	 * @param view the view whose center is used
	 * @param fromDegrees the start angle
	 * @param toDegrees the end angle
	 * @param fromOpacity unused
	 * @param toOpacity unused
	 * @param direction the rotation axis
	 */
	public Rotate3dAnimation(android.view.View view, int fromDegrees,
							 int toDegrees, int fromOpacity, int toOpacity, int direction) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if(view != null){
			centerX = (int)((view.getMeasuredWidth() / 2)+0.5f);
			centerY = (int)((view.getMeasuredHeight() / 2)+0.5f);
		}
		// Zero is the X axis, one is Y and two is Z; other values leave the view unrotated.
		this.direction = direction;
		pivotX = -1;
		pivotY = -1;
	}

}
